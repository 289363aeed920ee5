package com.belrivik.myearthlink.util.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrivik.myearthlink.managers.AILoginManager;
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshScheduler;

/**
 * Receiver for the MY_PACKAGE_REPLACED intent.
 * On package replace: schedules the background mail refresh again if the user
 * is logged in and has an EarthLink mailbox.
 */
public class CustomRebootAndUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "CustomRebootAndUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards the equals call below against a null action.
        if (intent.getAction() == null) return;

        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // goAsync keeps the broadcast pending while the work runs on a separate thread. The
            // finally block always calls finish, even if the checks or scheduling throw.
            final PendingResult result = goAsync();
            final Context appContext = context.getApplicationContext();
            new Thread(() -> {
                try {
                    if (AILoginManager.isLoggedIn() && AILoginManager.getHasElnkEmail()) {
                        MailRefreshScheduler.INSTANCE.schedule(appContext);
                    }
                } catch (Exception ignored) {
                } finally {
                    result.finish();
                }
            }).start();
        }
    }
}
