/*
 * Handles the periodic heart-beat broadcast. Each delivery first stores the connectivity service
 * in a field, then checks the action string. It runs the periodic task only when the user is
 * logged in and has an EarthLink mailbox.
 */
package com.belrivik.myearthlink.util.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belrivik.myearthlink.managers.AILoginManager;

/**
 * Receiver for the periodic heart beat. Runs the periodic task only when
 * the user is logged in and has an EarthLink mailbox.
 */

public class CustomUpdateTaskReceiver extends BroadcastReceiver {

    private final static String TAG = CustomUpdateTaskReceiver.class.getSimpleName();

    private ConnectivityManager connectivityManager;


    /**
     * UpdateTaskReceiver sets this same action string on the alarm intent it schedules for this
     * class, so any other action is ignored.
     */
    private final static String INTENT_ACTION = "com.belrivik.myearthlink.PERIODIC_TASK_HEART_BEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null or empty action is rejected here, before equals is called on it.
        if (!TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(INTENT_ACTION)) {
                if (AILoginManager.isLoggedIn() && AILoginManager.getHasElnkEmail()) {
                    doPeriodicTask(context);
                }
            }
        }
    }

    private void doPeriodicTask(Context context) {
    }

    private boolean checkIfWifiConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
