/*
 * Binds the weather edit layout, a LinearLayout root that holds two FrameLayout containers. Each
 * inflate overload passes the root to bind, which finds wd_container then wl_list_container and
 * throws naming the first that is absent, so an instance always holds both.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class WeatherEditActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id wd_container, not from the field name.
   */
  @NonNull
  public final FrameLayout wdContainer;

  @NonNull
  public final FrameLayout wlListContainer;

  private WeatherEditActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout wdContainer, @NonNull FrameLayout wlListContainer) {
    this.rootView = rootView;
    this.wdContainer = wdContainer;
    this.wlListContainer = wlListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherEditActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherEditActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so bind sees the layout's root; with true the inflater would return the parent
    // instead.
    View root = inflater.inflate(R.layout.weather_edit_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherEditActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.wd_container;
      FrameLayout wdContainer = ViewBindings.findChildViewById(rootView, id);
      if (wdContainer == null) {
        break missingId;
      }

      id = R.id.wl_list_container;
      FrameLayout wlListContainer = ViewBindings.findChildViewById(rootView, id);
      if (wlListContainer == null) {
        break missingId;
      }

      // Both containers are found below the root; the root itself must be a LinearLayout for this
      // cast.
      return new WeatherEditActivityBinding((LinearLayout) rootView, wdContainer, wlListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
