/*
 * Normalizes scenes for click statistics. Any of the three splash scenes becomes SPLASH_EXIT while
 * the shared SplashScene.isExit flag is set, and every other scene, NONE included, passes through
 * unchanged.
 */
package com.talrabex.android.input.simeji.theme.ad;

import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;

/**
 * AD
 * Utils
 */

public class AdUtils {

    /**
     * 兼容多种splash 获取真实的SCENE
     *
     * @param adScene -- 广告场景
     * @return -- adScene
     */
    public static AdConsts.AdScene getRealScene(AdConsts.AdScene adScene) {
        if ((AdConsts.AdScene.SPLASH_START == adScene || AdConsts.AdScene.SPLASH_RESUME == adScene || AdConsts.AdScene.SPLASH_EXIT == adScene)
                && SplashScene.isExit) {
            adScene = AdConsts.AdScene.SPLASH_EXIT;
        }
        return adScene;
    }
}
