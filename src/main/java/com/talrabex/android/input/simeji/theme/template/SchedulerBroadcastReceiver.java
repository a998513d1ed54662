/*
 * On the alarm action it sends queued statistics using the application context; every other action
 * is ignored.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class SchedulerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action string an intent must carry for this receiver to act on it.
     */
    public static final String ACTION_ALARM = "GlobalExtApk.AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_ALARM.equals(action)) {
            executeSchedulerTasks(context.getApplicationContext());
        }
    }

    private void executeSchedulerTasks(Context application) {
        StatisticUtil.sendRealLog(application, false);
    }
}
