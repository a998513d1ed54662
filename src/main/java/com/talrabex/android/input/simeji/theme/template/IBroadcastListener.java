/*
 * Callback for code that wants each received broadcast Intent handed to it.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;

public interface IBroadcastListener {
    public void onReceiver(Intent intent);
}
