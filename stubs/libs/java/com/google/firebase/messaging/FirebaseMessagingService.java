/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud
 * Messaging), written for this app: a plain android.app.Service whose callbacks do nothing by
 * default. Google's servers are not reachable here, so messages come only from a start intent:
 * its string extras become a RemoteMessage handed to onMessageReceived on the main thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(@NonNull RemoteMessage message) {
  }

  public void onDeletedMessages() {
  }

  public void onNewToken(@NonNull String token) {
  }

  @SuppressWarnings("deprecation") // Bundle.get: extras of any type are looked at
  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    Bundle extras = intent != null ? intent.getExtras() : null;
    if (extras != null) {
      Map<String, String> data = new LinkedHashMap<>();
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        if (value instanceof String) {
          data.put(key, (String) value);
        }
      }
      onMessageReceived(new RemoteMessage(data));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
