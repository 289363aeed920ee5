/*
 * Binds a list row from stocks_list_item_handle_left that pairs a drag handle ImageView with a
 * text view, rooted at a LinearLayout. Callers either inflate the row or bind one that already
 * exists. Both paths end in bind, which throws if either child is absent, so a binding always
 * carries both views.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view Binding object that references the stocks_list_item_handle_left.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksListItemHandleLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView listItemText;

  private StocksListItemHandleLeftBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dragHandle, @NonNull TextView listItemText) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.listItemText = listItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksListItemHandleLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksListItemHandleLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The row is attached through addView below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.stocks_list_item_handle_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksListItemHandleLeftBinding bind(@NonNull View rootView) {
    int id;
    // dragHandle is looked up before listItemText, so a row lacking both reports drag_handle in
    // the exception.
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }
      id = R.id.list_item_text;
      TextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }
      return new StocksListItemHandleLeftBinding((LinearLayout) rootView, dragHandle, listItemText);
    }
    // id holds the lookup that returned null when control breaks out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
