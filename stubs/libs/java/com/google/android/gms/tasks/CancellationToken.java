/*
 * Stand-in for com.google.android.gms.tasks.CancellationToken (Google Play services Tasks),
 * written for this app. The app only passes null where one is taken
 * (FusedLocationProviderClient.getCurrentLocation); the client stand-in asks it whether the
 * request is already cancelled.
 */
package com.google.android.gms.tasks;

public abstract class CancellationToken {
  public abstract boolean isCancellationRequested();
}
