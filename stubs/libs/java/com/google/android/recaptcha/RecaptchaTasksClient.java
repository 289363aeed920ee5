/*
 * Stand-in for com.google.android.recaptcha.RecaptchaTasksClient (reCAPTCHA Enterprise for
 * Android), written for this app: the client that Recaptcha.fetchTaskClient yields. The sign-in
 * form runs its login action through it; no token is ever fetched from Google, the token is made
 * on the device.
 */
package com.google.android.recaptcha;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class RecaptchaTasksClient {

  RecaptchaTasksClient() {
  }

  /** A task that succeeds with a token for the action. Listeners run on the main thread. */
  @NonNull
  public Task<String> executeTask(@NonNull RecaptchaAction action) {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    source.setResult("local-" + action.getAction() + "-" + UUID.randomUUID());
    return source.getTask();
  }
}
