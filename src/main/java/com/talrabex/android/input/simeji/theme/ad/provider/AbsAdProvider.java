/*
 * Base for ad providers, holding the context, scene and listener that subclasses read in SDK
 * callbacks. The context and scene are fixed at construction; the listener is set through
 * setAdListener.
 */
package com.talrabex.android.input.simeji.theme.ad.provider;

import android.content.Context;

import com.talrabex.android.input.simeji.theme.ad.AdConsts;

public abstract class AbsAdProvider implements IAdProvider {

    /**
     * context
     */
    protected Context mContext;

    /**
     * 广告listener
     */
    protected AdLoadListener mAdLoadListener;

    /**
     * 广告场景
     */
    protected AdConsts.AdScene mAdScene;

    public AbsAdProvider(Context ctx, AdConsts.AdScene adScene){
        mContext = ctx;
        mAdScene = adScene;
    }

    @Override
    public void setAdListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    /**
     * Called from clean(). After it, any late SDK callback finds a null listener and reports
     * nothing to the caller.
     */
    public void removeAdListener(){
        mAdLoadListener = null;
    }

    public AdConsts.AdScene getAdScene() {
        return mAdScene;
    }
}
