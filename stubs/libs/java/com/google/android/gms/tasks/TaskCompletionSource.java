/*
 * Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Google Play services Tasks),
 * written for this app: the producer side of a Task. The app's own code does not call it; the
 * other stand-ins (FirebaseMessaging, Recaptcha, FusedLocationProviderClient) use it to end the
 * tasks they hand out.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public class TaskCompletionSource<TResult> {

  private final Task<TResult> task = new Task<>();

  @NonNull
  public Task<TResult> getTask() {
    return task;
  }

  public void setResult(TResult result) {
    if (!task.finish(result, null)) {
      throw new IllegalStateException("Task is already complete");
    }
  }

  public void setException(@NonNull Exception e) {
    if (!task.finish(null, e)) {
      throw new IllegalStateException("Task is already complete");
    }
  }
}
