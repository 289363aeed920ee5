/*
 * Binds the weather add list layout: a ListView, a search button, a hint text and a search view
 * inside a LinearLayout root. Either inflate overload produces the root and passes it to bind,
 * which runs four id lookups in a fixed order and throws on the first miss, so a constructed
 * binding always holds four non-null views.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class WeatherAddListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lListView;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final TextView searchHintText;

  /**
   * This SearchView is the androidx appcompat class, while the search fragment binding uses the
   * framework android.widget one; the layout must use the matching class under each id or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final SearchView searchView2;

  private WeatherAddListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lListView, @NonNull Button searchButton, @NonNull TextView searchHintText,
      @NonNull SearchView searchView2) {
    this.rootView = rootView;
    this.lListView = lListView;
    this.searchButton = searchButton;
    this.searchHintText = searchHintText;
    this.searchView2 = searchView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherAddListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherAddListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to inflate so bind gets the layout's root rather than the parent; attaching,
    // when asked for, is done by addView on the non-null parent.
    View root = inflater.inflate(R.layout.weather_add_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherAddListFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.lListView;
      ListView lListView = ViewBindings.findChildViewById(rootView, id);
      if (lListView == null) {
        break missingId;
      }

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

      id = R.id.searchView2;
      SearchView searchView2 = ViewBindings.findChildViewById(rootView, id);
      if (searchView2 == null) {
        break missingId;
      }

      // The root cast assumes a LinearLayout; it runs only after all lookups succeed.
      return new WeatherAddListFragmentBinding((LinearLayout) rootView, lListView, searchButton,
          searchHintText, searchView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
