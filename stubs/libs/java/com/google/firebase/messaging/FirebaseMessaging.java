/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging),
 * written for this app. Real tokens come from Google's servers under the product's Firebase
 * keys, which are not available here; this stand-in makes the token on the device instead: a
 * random UUID, made once and kept for the life of the process. No push message reaches the app
 * through it.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final String token = UUID.randomUUID().toString();

  private FirebaseMessaging() {
  }

  @NonNull
  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  /** A task that succeeds with this process's device-made token; listeners run on the main thread. */
  @NonNull
  public Task<String> getToken() {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    source.setResult(token);
    return source.getTask();
  }
}
