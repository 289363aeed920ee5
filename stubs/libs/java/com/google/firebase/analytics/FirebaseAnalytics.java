/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase),
 * written for this app. Events would go to Google's servers under the product's Firebase keys,
 * which are not available here; this stand-in writes each event to the device log
 * (android.util.Log, tag "FirebaseAnalytics") instead.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FirebaseAnalytics {

  private static final String TAG = "FirebaseAnalytics";
  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {
  }

  @NonNull
  public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  @SuppressWarnings("deprecation") // Bundle.get: parameters of any type are logged
  public void logEvent(@NonNull String name, @Nullable Bundle params) {
    StringBuilder line = new StringBuilder(name);
    if (params != null) {
      for (String key : params.keySet()) {
        line.append(' ').append(key).append('=').append(params.get(key));
      }
    }
    Log.i(TAG, line.toString());
  }
}
