/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
 * location), written for this app. Google's fused provider is not available here, so the
 * stand-in asks the platform's android.location.LocationManager (which Robolectric's
 * ShadowLocationManager lets a test feed). Tasks end with null when no location is known, and
 * with the SecurityException when the app lacks location permission; listeners run on the main
 * thread.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class FusedLocationProviderClient {

  private final Context context;
  private final LocationManager locationManager;

  FusedLocationProviderClient(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** The newest last-known fix over the enabled providers, or null when there is none. */
  @SuppressLint("MissingPermission")
  @NonNull
  public Task<Location> getLastLocation() {
    TaskCompletionSource<Location> source = new TaskCompletionSource<>();
    try {
      Location best = null;
      for (String provider : locationManager.getProviders(true)) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && (best == null
            || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
          best = location;
        }
      }
      source.setResult(best);
    } catch (RuntimeException e) {
      source.setException(e);
    }
    return source.getTask();
  }

  /**
   * A fresh single fix from the best enabled provider for the priority (GPS first for
   * PRIORITY_HIGH_ACCURACY, network first otherwise), or null when no provider is enabled or
   * none gives a fix in time. A token that is already cancelled fails the task.
   */
  @SuppressLint("MissingPermission")
  @NonNull
  public Task<Location> getCurrentLocation(int priority,
      @Nullable CancellationToken cancellationToken) {
    TaskCompletionSource<Location> source = new TaskCompletionSource<>();
    if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
      source.setException(new CancellationException("Location request was cancelled"));
      return source.getTask();
    }
    String provider = pickProvider(priority);
    if (provider == null) {
      source.setResult(null);
      return source.getTask();
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        locationManager.getCurrentLocation(provider, new CancellationSignal(),
            context.getMainExecutor(), source::setResult);
      } else {
        requestSingleUpdate(provider, source);
      }
    } catch (RuntimeException e) {
      source.setException(e);
    }
    return source.getTask();
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("MissingPermission")
  private void requestSingleUpdate(String provider, TaskCompletionSource<Location> source) {
    locationManager.requestSingleUpdate(provider, new LocationListener() {
      @Override
      public void onLocationChanged(@NonNull Location location) {
        source.setResult(location);
      }

      // Abstract before API 30, so written out for older devices.
      @Override
      public void onStatusChanged(String name, int status, Bundle extras) {
      }

      @Override
      public void onProviderEnabled(@NonNull String name) {
      }

      @Override
      public void onProviderDisabled(@NonNull String name) {
      }
    }, Looper.getMainLooper());
  }

  @Nullable
  private String pickProvider(int priority) {
    List<String> order = new ArrayList<>();
    if (priority == Priority.PRIORITY_HIGH_ACCURACY) {
      order.add(LocationManager.GPS_PROVIDER);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      order.add(LocationManager.FUSED_PROVIDER);
    }
    order.add(LocationManager.NETWORK_PROVIDER);
    order.add(LocationManager.GPS_PROVIDER);
    order.add(LocationManager.PASSIVE_PROVIDER);
    List<String> enabled = locationManager.getProviders(true);
    for (String provider : order) {
      if (enabled.contains(provider)) {
        return provider;
      }
    }
    return null;
  }
}
