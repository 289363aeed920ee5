package com.belrivik.myearthlink.util.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belrivik.myearthlink.managers.AILoginManager;
import com.belrivik.myearthlink.managers.PrefsManager;
import com.belrivik.myearthlink.util.Constants;

/**
 * Receiver that would receive event on Battery Low and BatteryOK.
 * On Battery Low, we receive it and cancel the current pending intent
 * On Battery OK, we receive it and reschedule and reinitiate pending intent
 */

public class UpdateTaskReceiver extends BroadcastReceiver {

    private static final String TAG = UpdateTaskReceiver.class.getSimpleName();

    private final static String INTENT_ACTION = "com.belrivik.myearthlink.PERIODIC_TASK_HEART_BEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                // Turn off background service due to low battery
                PrefsManager.setBackgroundServiceBatteryControl(false);

                // Stop the periodic heart beat
                stopPeriodicTaskHeartBeat(context);
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
                // Here we turn on background service that was turned off due to low battery
                PrefsManager.setBackgroundServiceBatteryControl(true);

                // Restart the periodic heart beat that was stopped earlier.
                restartPeriodicTaskHeartBeat(context);
            }
        }
    }


    public void restartPeriodicTaskHeartBeat(Context context) {
        // Does nothing unless the user is logged in with an EarthLink mailbox.
        if (AILoginManager.isLoggedIn() && AILoginManager.getHasElnkEmail()) {
            //Need to check the battery before scheduling

            boolean batteryStateAllowed = PrefsManager.getBackgroundServiceBatteryControl(true);
            boolean intentExists = true;
            Intent notificationIntent = new Intent(context, CustomUpdateTaskReceiver.class);
            notificationIntent.setAction(INTENT_ACTION);
            // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
            // matches. Nothing is created here.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent == null) {
                intentExists = false;
            }
            // Schedules only when the battery flag allows it and the lookup above found nothing.
            if (batteryStateAllowed && !intentExists) {
                AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                notificationIntent.setAction(INTENT_ACTION);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                // Fetch setting to interval: 0 is 15 minutes (900,000 ms), 1 is one hour, 2 is
                // four hours, anything else 24 hours.
                long interval = PrefsManager.getMailFetchInterval() == 0 ? Constants.INTERVAL_FIFTEEN_MINUTES
                        : PrefsManager.getMailFetchInterval() == 1 ? Constants.INTERVAL_SIXTY_MINUTES
                        : PrefsManager.getMailFetchInterval() == 2 ? Constants.INTERVAL_FOUR_HOURS
                        : Constants.ONE_DAY_MILLIS; // default = once a day
                // ELAPSED_REALTIME does not wake the device. The first run comes one interval from
                // now, and inexact repeating lets the system batch it with other alarms.
                am.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + interval,
                        interval, pi);

            }
        }
    }

    public void stopPeriodicTaskHeartBeat(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, CustomUpdateTaskReceiver.class);
        notificationIntent.setAction(INTENT_ACTION);
        // Request code 0, the target class and the action must equal those used when scheduling,
        // or cancel matches nothing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        pi.cancel();

    }

}
