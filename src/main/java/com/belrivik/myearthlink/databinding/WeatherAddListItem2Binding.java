/*
 * Binds a list row layout with a text and an add button under a RelativeLayout root. Inflation
 * leads to bind, which finds the button and then the text, and throws naming whichever is absent
 * first; with both missing it names lAddButton.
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

public final class WeatherAddListItem2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button lAddButton;

  @NonNull
  public final TextView lTextView;

  /**
   * Private, so rows are built only by bind with both views found.
   */
  private WeatherAddListItem2Binding(@NonNull RelativeLayout rootView, @NonNull Button lAddButton,
      @NonNull TextView lTextView) {
    this.rootView = rootView;
    this.lAddButton = lAddButton;
    this.lTextView = lTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherAddListItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherAddListItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the row's root, not the parent, reaches bind; a true attach flag then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.weather_add_list_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherAddListItem2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.lAddButton;
      Button lAddButton = ViewBindings.findChildViewById(rootView, id);
      if (lAddButton == null) {
        break missingId;
      }

      id = R.id.lTextView;
      TextView lTextView = ViewBindings.findChildViewById(rootView, id);
      if (lTextView == null) {
        break missingId;
      }

      // lTextView is found the same way as in the one-view row binding, but this row also requires
      // lAddButton to exist.
      return new WeatherAddListItem2Binding((RelativeLayout) rootView, lAddButton, lTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
