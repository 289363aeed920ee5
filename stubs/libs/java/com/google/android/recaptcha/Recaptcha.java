/*
 * Stand-in for com.google.android.recaptcha.Recaptcha (reCAPTCHA Enterprise for Android),
 * written for this app. The real bot check talks to Google's servers under the product's site
 * key, which is not possible here; this stand-in hands out a local client without any network
 * call.
 */
package com.google.android.recaptcha;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class Recaptcha {

  private Recaptcha() {
  }

  /**
   * A task that succeeds with a client, or fails with an
   * IllegalArgumentException when the key is empty. Listeners run on the main thread.
   */
  @NonNull
  public static Task<RecaptchaTasksClient> fetchTaskClient(
      @NonNull Application application, @NonNull String siteKey) {
    TaskCompletionSource<RecaptchaTasksClient> source = new TaskCompletionSource<>();
    if (siteKey == null || siteKey.isEmpty()) {
      source.setException(new IllegalArgumentException("reCAPTCHA site key is empty"));
    } else {
      source.setResult(new RecaptchaTasksClient());
    }
    return source.getTask();
  }
}
