/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), written
 * for this app: a push message's key/value data. Nothing arrives from Google's servers here;
 * messages are made with the public constructor (by tests, or by the FirebaseMessagingService
 * stand-in from a start intent's string extras).
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

  private final Map<String, String> data;

  public RemoteMessage(@NonNull Map<String, String> data) {
    this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
  }

  /** The message's data payload; never null, empty when the message carries none. */
  @NonNull
  public Map<String, String> getData() {
    return data;
  }
}
