/*
 * Wraps the sorting_layout view tree so callers reach its RecyclerView through a typed field
 * instead of repeated id lookups. Callers either inflate, which builds the tree and then binds it,
 * or bind an existing root. Both paths end in bind, which looks up the one required child and
 * throws at once if it is absent.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view Binding object that references the sorting_layout.xml file
 * and contains references to the views it holds that have ids.
 */
public final class SortingLayoutBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. bind casts the given root to LinearLayout, so a root of
   * any other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView sortingRecycler;

  private SortingLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView sortingRecycler) {
    this.rootView = rootView;
    this.sortingRecycler = sortingRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params. The
    // view is only added by the explicit addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.sorting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sortingRecycler;
      RecyclerView sortingRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sortingRecycler == null) {
        break missingId;
      }
      return new SortingLayoutBinding((LinearLayout) rootView, sortingRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
