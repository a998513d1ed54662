/*
 * Contract for an ad scene: start loading its ad, and later release its resources.
 */
package com.talrabex.android.input.simeji.theme.ad.scene;

public interface IAdScene {
    void loadAd();

    void releaseAll();
}
