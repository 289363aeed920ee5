/*
 * Keeps a static map from an action string to a pair holding a receiver registered with the local
 * broadcast manager and the listener to call. The first registration for an action creates a new
 * receiver and registers it. A later registration only swaps in the new listener and keeps the
 * existing receiver. When a broadcast arrives, onReceive looks up the entry by the intent's action
 * and hands the intent to that listener. Unregistering removes the entry and unregisters its
 * receiver.
 */
package com.belrivik.myearthlink.util.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrivik.myearthlink.app.MyEarthLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Routes local broadcasts to the dialog listener registered for their action.
 */
public class DialogFragmentReceiver extends BroadcastReceiver {
    /**
     * This map is shared by every instance and by the static methods. It holds one entry per
     * action, so each action has at most one live listener.
     */
    private static Map<String, Pair<BroadcastReceiver, DialogListener>> sListenerMap = new HashMap<>();

    public static void registerDialogListener(String intentFilter, DialogListener listener) {
        if(TextUtils.isEmpty(intentFilter) || listener == null)
            return;

        Pair<BroadcastReceiver, DialogListener> receiverListenerPair = sListenerMap.get(intentFilter);

        // The existing receiver is reused, so a repeat registration never registers a second
        // receiver for the same action.
        if(receiverListenerPair != null) {
            receiverListenerPair = Pair.create(receiverListenerPair.first, listener);
        } else {
            // Register with the receiver
            receiverListenerPair = Pair.create(new DialogFragmentReceiver(), listener);

            // Needs the application context, and requireNonNull throws if it is not yet available.
            LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).registerReceiver(receiverListenerPair.first, new IntentFilter(intentFilter));
        }

        sListenerMap.put(intentFilter, receiverListenerPair);
    }

    public static void unregisterDialogListener(String intentFilter) {
        if(TextUtils.isEmpty(intentFilter))
            return;

        Pair<BroadcastReceiver, DialogListener> receiverListenerPair = sListenerMap.remove(intentFilter);
        if(receiverListenerPair != null) {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).unregisterReceiver(receiverListenerPair.first);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if(TextUtils.isEmpty(intentAction))
            return;

        // Null when the action was unregistered, in which case the broadcast is dropped.
        Pair<BroadcastReceiver, DialogListener> receiverListenerPair = sListenerMap.get(intentAction);
        if(receiverListenerPair != null) {
            receiverListenerPair.second.onDialogFinish(intent);
        }
    }

    public interface DialogListener {
        void onDialogFinish(Intent intent);

    }
}
