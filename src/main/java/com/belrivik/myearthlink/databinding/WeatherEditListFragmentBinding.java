/*
 * Wraps the weather_edit_list_fragment layout in a typed holder for its one list view. inflate
 * loads the layout without attaching it, optionally adds it to the parent, and passes the root to
 * bind. bind looks the list up by id and, if it is absent, throws with that id's resource name.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Instances come only from bind, so wlListView is non-null whenever a holder exists.
 */
public final class WeatherEditListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView wlListView;

  private WeatherEditListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView wlListView) {
    this.rootView = rootView;
    this.wlListView = wlListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherEditListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherEditListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attaching is declined, so the inflater can still size the root for
    // the parent's type while the branch below decides whether to add it.
    View root = inflater.inflate(R.layout.weather_edit_list_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherEditListFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.wlListView;
      ListView wlListView = ViewBindings.findChildViewById(rootView, id);
      if (wlListView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException instead of the
      // missing-view error.
      return new WeatherEditListFragmentBinding((LinearLayout) rootView, wlListView);
    }
    // getResourceName gives the id in package:id/entry form, here
    // com.belrivik.myearthlink:id/wlListView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
