/*
 * Binds the views of the weather_web_view_activity layout to typed fields. inflate builds the view
 * tree from that layout and passes its root to bind. bind looks up the back button image, title
 * text, toolbar and web view by id beneath that root, in that order. It either returns a binding
 * holding all four views plus the root, or throws a NullPointerException naming the first id it
 * could not find.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Instances are made only by bind, so a returned binding never has a null view field.
 */
public final class WeatherWebViewActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView weatherWebView;

  private WeatherWebViewActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backBtn,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull WebView weatherWebView) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.title = title;
    this.toolbar = toolbar;
    this.weatherWebView = weatherWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherWebViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root comes back detached from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherWebViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false and attaching is done below, so the inflater returns the layout
    // root rather than the parent. Passing parent still lets the root's layout parameters be built
    // for that container.
    View root = inflater.inflate(R.layout.weather_web_view_activity, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherWebViewActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the single error path below; reaching the return
    // means all four views were found.
    missingId: {id
      = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.weatherWebView;
      WebView weatherWebView = ViewBindings.findChildViewById(rootView, id);
      if (weatherWebView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new WeatherWebViewActivityBinding((ConstraintLayout) rootView, backBtn, title,
          toolbar, weatherWebView);
    }
    // id still holds the lookup that failed, so the message names that view, e.g.
    // "com.belrivik.myearthlink:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
