/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services Tasks),
 * written for this app: called on the main thread with a Task once it has ended either way.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
  void onComplete(@NonNull Task<TResult> task);
}
