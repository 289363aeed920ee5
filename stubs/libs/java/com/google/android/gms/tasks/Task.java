/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks), written for this
 * app. A task ends once, with a result or an exception, and hands that outcome to its listeners
 * on the main thread through an android.os.Handler, as the app's callers expect (they write UI
 * state from the listeners). The stand-ins for FirebaseMessaging, Recaptcha and the fused
 * location client make their tasks with TaskCompletionSource.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final List<Runnable> pending = new ArrayList<>();
  private boolean complete;
  private TResult result;
  private Exception exception;

  Task() {
  }

  public synchronized boolean isSuccessful() {
    return complete && exception == null;
  }

  /** The result of a successful task; throws when the task failed or has not ended yet. */
  public synchronized TResult getResult() {
    if (!complete) {
      throw new IllegalStateException("Task is not yet complete");
    }
    if (exception != null) {
      throw new RuntimeException(exception);
    }
    return result;
  }

  @Nullable
  public synchronized Exception getException() {
    return exception;
  }

  @NonNull
  public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
    return whenDone(() -> {
      if (isSuccessful()) {
        listener.onSuccess(result);
      }
    });
  }

  @NonNull
  public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
    return whenDone(() -> {
      if (!isSuccessful()) {
        listener.onFailure(exception);
      }
    });
  }

  @NonNull
  public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
    return whenDone(() -> listener.onComplete(this));
  }

  private Task<TResult> whenDone(Runnable call) {
    synchronized (this) {
      if (!complete) {
        pending.add(call);
        return this;
      }
    }
    MAIN.post(call);
    return this;
  }

  /** Ends the task; returns false when it had already ended. */
  boolean finish(TResult value, Exception error) {
    List<Runnable> calls;
    synchronized (this) {
      if (complete) {
        return false;
      }
      complete = true;
      result = value;
      exception = error;
      calls = new ArrayList<>(pending);
      pending.clear();
    }
    for (Runnable call : calls) {
      MAIN.post(call);
    }
    return true;
  }
}
