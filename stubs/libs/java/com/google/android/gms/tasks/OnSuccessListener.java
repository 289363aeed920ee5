/*
 * Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services Tasks),
 * written for this app: called on the main thread with the result of a successful Task.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
