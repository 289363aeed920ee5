/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services
 * location), written for this app: hands out a FusedLocationProviderClient stand-in that works
 * on the platform's android.location.LocationManager instead of Google's fused provider.
 */
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationServices {

  private LocationServices() {
  }

  @NonNull
  public static FusedLocationProviderClient getFusedLocationProviderClient(
      @NonNull Context context) {
    return new FusedLocationProviderClient(context);
  }
}
