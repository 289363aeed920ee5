/*
 * Stand-in for com.google.android.gms.location.Priority (Google Play services location),
 * written for this app: the accuracy level asked of FusedLocationProviderClient. High accuracy
 * makes the stand-in client try the GPS provider first.
 */
package com.google.android.gms.location;

public final class Priority {

  public static final int PRIORITY_HIGH_ACCURACY = 100;

  private Priority() {
  }
}
