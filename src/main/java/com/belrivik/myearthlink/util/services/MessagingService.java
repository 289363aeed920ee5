/*
 * Handles Firebase push messages by inspecting their data map. A message with a payload key is
 * parsed as JSON. A message flagged UpdateNotification goes to the notification manager. Any other
 * non-empty data starts an expedited mail sync if the user is logged in. The branches are checked
 * in that order and exclude each other, so a payload key wins over the update flag.
 */
package com.belrivik.myearthlink.util.services;

import android.text.TextUtils;
import android.util.Log;

import com.belrivik.myearthlink.managers.AILoginManager;
import com.belrivik.myearthlink.managers.ElnkNotificationManager;
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshScheduler;
import com.belrivik.myearthlink.util.JSONMapper;
import com.belrivik.myearthlink.util.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "\n\n");
        // Every data entry is logged at debug level before any branch runs.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Log.d(TAG, entry.getKey() + ": " + entry.getValue());
        }

        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            if (data.containsKey("payload")) {
                String payload = data.get("payload");

                if (!TextUtils.isEmpty(payload)) {
                    try {
                        // A parse failure is caught and dropped, so a malformed payload ends
                        // handling with no further action.
                        Map<String, Object> payloadJson = JSONMapper.deserialize(payload, HashMap.class);
                        StringUtil.stringOrEmptyString((String) payloadJson.get("brandId")).equals("13267140");

                    } catch (IOException e) {
                    }


                }
            } else if (StringUtil.toBoolean(data.get("UpdateNotification"))) {
                // Reached only when there is no payload key and StringUtil.toBoolean reads the
                // UpdateNotification value as true.
                ElnkNotificationManager.setUpdateNotification(this, remoteMessage);
            } else if (!data.isEmpty()) {
                //New message. Just sync mail
				if (AILoginManager.isLoggedIn()) {
					// When the user is logged out, the message is dropped without syncing. An
					// empty data map reaches none of the branches.
					Log.d(TAG, "Mail data push received — enqueuing expedited mail sync");
					MailRefreshScheduler.enqueueExpeditedMailSync(this);
				}
            }
        }


    }
}
