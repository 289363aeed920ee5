/*
 * Binds the settings_background_refresh_activity layout. inflate builds the view tree and hands
 * its root to bind, which finds a back button image, two Switch views and one TextView by id, in
 * declaration order, and returns them with the root in one object. A missing child ends the lookup
 * with a NullPointerException naming it, so every field of a built binding is non-null. The fields
 * are final, so the binding always points at the views of the one inflation it came from.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Holds typed references to the views of R.layout.settings_background_refresh_activity, whose root is a LinearLayout with
 * 4 required child views.
 */
public final class SettingsBackgroundRefreshActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Switch backgroundRefreshSwitch;

  /**
   * Typed as a TextView, not a Switch, so code using it gets TextView methods only and no checked
   * state.
   */
  @NonNull
  public final TextView mailFetchIntervalSwitch;

  @NonNull
  public final Switch useWifiSwitch;

  private SettingsBackgroundRefreshActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn, @NonNull Switch backgroundRefreshSwitch, @NonNull TextView mailFetchIntervalSwitch, @NonNull Switch useWifiSwitch) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.backgroundRefreshSwitch = backgroundRefreshSwitch;
    this.mailFetchIntervalSwitch = mailFetchIntervalSwitch;
    this.useWifiSwitch = useWifiSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBackgroundRefreshActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBackgroundRefreshActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so parent only provides layout params; when attachToParent
    // is true the root is added below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.settings_background_refresh_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBackgroundRefreshActivityBinding bind(@NonNull View rootView) {
    // Updated before each of the four lookups, so the throw names the first id not found, e.g.
    // R.id.useWifiSwitch when only that view is absent.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.backgroundRefreshSwitch;
      Switch backgroundRefreshSwitch = ViewBindings.findChildViewById(rootView, id);
      if (backgroundRefreshSwitch == null) {
        break missingId;
      }

      id = R.id.mailFetchIntervalSwitch;
      TextView mailFetchIntervalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mailFetchIntervalSwitch == null) {
        break missingId;
      }

      id = R.id.useWifiSwitch;
      Switch useWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useWifiSwitch == null) {
        break missingId;
      }

      return new SettingsBackgroundRefreshActivityBinding((LinearLayout) rootView, backBtn, backgroundRefreshSwitch, mailFetchIntervalSwitch, useWifiSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
