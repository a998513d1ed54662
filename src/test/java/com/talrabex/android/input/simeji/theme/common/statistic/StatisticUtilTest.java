/*
 * Checks when StatisticUtil events reach the statistics servers. Events are held while batch mode
 * is on and kept while the last upload is under three hours old. They are sent once it is older,
 * when forced, or by the two-hourly alarm on Wi-Fi. Each event carries a unique marker looked for
 * in the received log.
 */
package com.talrabex.android.input.simeji.theme.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.simeji.common.statistic.ActionStatistic;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.talrabex.android.input.simeji.theme.App;
import com.talrabex.android.input.simeji.theme.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StatisticUtilTest {
    /**
     * One hour in milliseconds, the unit used below to set back the last upload time.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * StatisticUtil keeps its batch state in static fields, which outlive a test in this JVM.
     * Zeroing the enable count and dropping the batch list starts each test with batching off and
     * no held events.
     */
    @Before
    public void leaveBatchMode() throws Exception {
        // screens of earlier tests in this JVM may have left batch mode on, and events in the batch
        Field count = StatisticUtil.class.getDeclaredField("BATCH_MODE_ENABLE_COUNT");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        Field batch = StatisticUtil.class.getDeclaredField("BATCH_ACTIONS");
        batch.setAccessible(true);
        batch.set(null, null);
        // Waiting here stops an upload left running by earlier work from swallowing the first send
        // this test asks for.
        waitForUpload();
    }

    /** A send asked for while another runs is dropped: this waits for the one running. */
    private static void waitForUpload() {
        assertTrue(AppHost.idleUntil(() -> {
            try {
                // ActionStatistic's static UPLOADING flag is read by reflection. The loop ends
                // once the flag is false, or the assert fails after twenty seconds.
                Field uploading = ActionStatistic.class.getDeclaredField("UPLOADING");
                uploading.setAccessible(true);
                return !uploading.getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    private static String marker() {
        // nanoTime makes each marker differ from those of earlier tests in the log, which only
        // grows.
        return "mark-" + System.nanoTime();
    }

    @Test
    public void batchedEventsWaitUntilTheBatchIsSent() {
        String event = marker();
        StatisticUtil.enableBatchMode();
        StatisticUtil.onEvent(200001, event);
        // A second of idling gives any send time to happen, so a missing marker shows the batch
        // held the event.
        AppHost.idleMain(Duration.ofMillis(1000));
        assertFalse(AppHost.read(AppHost.RECEIVED).contains(event));

        StatisticUtil.disableBatchSendMode();
        // Leaving batch mode sends the held events, and both the event id and its marker must show
        // up.
        assertTrue(AppHost.serverReceived("\"i\":200001,") && AppHost.serverReceived(event));
    }

    @Test
    public void eventsAreSentWhenTheLastUploadIsOlderThanThreeHoursOrWhenForced() {
        Context context = App.instance;
        // With the last upload one hour back, a new event is stored but not sent.
        StatisticManager.saveLastUploadTime(context, System.currentTimeMillis() - HOUR);
        String recent = marker();
        StatisticUtil.onEvent(200001, recent);
        AppHost.idleMain(Duration.ofMillis(1000));
        assertFalse(AppHost.read(AppHost.RECEIVED).contains(recent));
        waitForUpload();

        // Three hours and a second back passes the threshold, so the next event sends everything
        // stored, including the earlier one.
        StatisticManager.saveLastUploadTime(context, System.currentTimeMillis() - 3 * HOUR - 1000);
        String old = marker();
        StatisticUtil.onEvent(200001, old);
        assertTrue(AppHost.serverReceived(recent) && AppHost.serverReceived(old));

        String forced = marker();
        StatisticUtil.onEvent(200001, forced);
        // A send asked for while one runs is dropped, so the forced send first waits for the
        // previous upload to finish.
        waitForUpload();
        StatisticUtil.sendRealLog(context, true);
        assertTrue(AppHost.serverReceived(forced));
    }

    @Test
    public void twoHourlyAlarmSendsOnWifi() {
        // Marking an upload just now keeps this event from going out on its own, so only the alarm
        // can deliver it.
        StatisticManager.saveLastUploadTime(App.instance, System.currentTimeMillis());
        String event = marker();
        StatisticUtil.onEvent(200001, event);
        ConnectivityManager connectivity = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The wait keeps the alarm's send from being dropped behind an upload still running.
        waitForUpload();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) App.instance.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The next scheduled alarm repeats every 2 hours; firing it with Wi-Fi connected sends the
        // stored event.
        assertEquals(2 * HOUR, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        assertTrue(AppHost.serverReceived(event));
    }
}
