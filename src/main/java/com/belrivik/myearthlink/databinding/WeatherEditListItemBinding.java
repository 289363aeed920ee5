/*
 * Wraps the weather_edit_list_item layout, a RelativeLayout row with a delete button and a text
 * view, in a typed holder. inflate loads the row without attaching it, optionally adds it to the
 * parent, then calls bind. bind finds the button first and the text view second, and throws with
 * the resource name of the first id it cannot find.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Instances come only from bind, so both view fields are non-null whenever a holder exists.
 */
public final class WeatherEditListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button wlDelButton;

  @NonNull
  public final TextView wlTextView;

  private WeatherEditListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull Button wlDelButton, @NonNull TextView wlTextView) {
    this.rootView = rootView;
    this.wlDelButton = wlDelButton;
    this.wlTextView = wlTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherEditListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherEditListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching still lets the row's root take layout
    // parameters suited to that parent.
    View root = inflater.inflate(R.layout.weather_edit_list_item, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherEditListItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The button is checked before the text view, so if both are absent only wlDelButton is named
    // in the exception.
    missingId: {
      id = R.id.wlDelButton;
      Button wlDelButton = ViewBindings.findChildViewById(rootView, id);
      if (wlDelButton == null) {
        break missingId;
      }

      id = R.id.wlTextView;
      TextView wlTextView = ViewBindings.findChildViewById(rootView, id);
      if (wlTextView == null) {
        break missingId;
      }

      // The row root must be a RelativeLayout, or this cast throws a ClassCastException rather
      // than the missing-view error.
      return new WeatherEditListItemBinding((RelativeLayout) rootView, wlDelButton, wlTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
