/*
 * Stand-in for com.google.android.gms.tasks.OnFailureListener (Google Play services Tasks),
 * written for this app: called on the main thread with the exception of a failed Task.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
  void onFailure(@NonNull Exception e);
}
