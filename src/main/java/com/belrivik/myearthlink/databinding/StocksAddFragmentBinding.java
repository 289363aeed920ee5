/*
 * Gives typed access to the cancel button, list and search view of stocks_add_fragment, rooted at
 * a LinearLayout. inflate builds the tree and delegates to bind. bind resolves the three children
 * in order and builds the binding only if none is missing; otherwise it throws, naming the missing
 * id.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view Binding object that references the stocks_add_fragment.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksAddFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SearchView searchView;

  private StocksAddFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull ListView listView, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.listView = listView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksAddFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from one, and the caller must attach it to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksAddFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stocks_add_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksAddFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks here with id set to the view that failed. With cancel and listView
    // present but searchView absent, the thrown message names the searchView resource.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }
      // The cast requires the root passed to bind to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new StocksAddFragmentBinding((LinearLayout) rootView, cancel, listView, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
