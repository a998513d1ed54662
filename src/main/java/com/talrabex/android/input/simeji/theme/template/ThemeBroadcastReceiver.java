/*
 * Passes on broadcasts that carry one fixed action to a single static listener. Registering
 * replaces any earlier listener, and other actions, or any broadcast arriving while no listener is
 * set, are dropped.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeBroadcastReceiver extends BroadcastReceiver {

    public static final String FILTER_ACTION_FROM_EXTBROACAST = "simeji_automatic_filter_action_form_extbrapcast";
    private static IBroadcastListener sListener;

    public ThemeBroadcastReceiver() {
    }

    public static void registerListener(IBroadcastListener listener) {
        sListener = listener;
    }

    public static void unRegisterListener() {
        sListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side means an intent with no action just fails the match.
        if (FILTER_ACTION_FROM_EXTBROACAST.equals(intent.getAction())) {
            if(sListener != null) {
                sListener.onReceiver(intent);
            }
        }
    }
}
