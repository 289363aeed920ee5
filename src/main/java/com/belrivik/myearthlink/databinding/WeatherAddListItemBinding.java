/*
 * Binds the simplest list row layout: one TextView inside a RelativeLayout root, found by bind
 * after either inflate overload builds the tree. If the text view is absent, bind throws a
 * NullPointerException carrying the id's resource name.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class WeatherAddListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lTextView;

  private WeatherAddListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView lTextView) {
    this.rootView = rootView;
    this.lTextView = lTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherAddListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherAddListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the row's own root is returned for bind; a supplied parent only lends layout
    // params until addView attaches it.
    View root = inflater.inflate(R.layout.weather_add_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherAddListItemBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a miss breaks out straight to the error path with id still set to
    // lTextView.
    missingId: {
      id = R.id.lTextView;
      TextView lTextView = ViewBindings.findChildViewById(rootView, id);
      if (lTextView == null) {
        break missingId;
      }

      return new WeatherAddListItemBinding((RelativeLayout) rootView, lTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
