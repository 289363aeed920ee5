/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics),
 * written for this app. Reports would go to Google's servers under the product's Firebase keys,
 * which are not available here; this stand-in writes them to the device log (android.util.Log,
 * tag "Crashlytics") instead.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

  private static final String TAG = "Crashlytics";
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private FirebaseCrashlytics() {
  }

  @NonNull
  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void log(@NonNull String message) {
    Log.i(TAG, message);
  }

  /** Records a caught (non-fatal) exception with its stack trace. */
  public void recordException(@NonNull Throwable throwable) {
    Log.w(TAG, "non-fatal exception", throwable);
  }
}
