/*
 * Binds the weather search layout: a search button, a hint text and a framework SearchView inside
 * a RelativeLayout root. Both inflate overloads return through bind, which finds the three views
 * in order and throws a NullPointerException with the resource name of the first one absent.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class WeatherAddSerachFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final TextView searchHintText;

  /**
   * The framework android.widget.SearchView, so the view under this id must be that class; an
   * appcompat SearchView there fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  private WeatherAddSerachFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button searchButton, @NonNull TextView searchHintText,
      @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.searchButton = searchButton;
    this.searchHintText = searchHintText;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherAddSerachFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherAddSerachFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives this layout's root; a true attach flag then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.weather_add_serach_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherAddSerachFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // searchButton is checked first, so if both it and searchView are absent, the message names
      // searchButton.
      id = R.id.searchButton;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchHintText;
      TextView searchHintText = ViewBindings.findChildViewById(rootView, id);
      if (searchHintText == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout and runs only once all three lookups have passed.
      return new WeatherAddSerachFragmentBinding((RelativeLayout) rootView, searchButton,
          searchHintText, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
