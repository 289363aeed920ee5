/*
 * Binds a list row from stocks_list_item_handle_right that holds a drag handle ImageView plus
 * company and symbol TextViews under a LinearLayout root. inflate builds the row and passes it to
 * bind, which requires all three children and throws on the first one it cannot find. The views
 * exposed here overlap those of the add-item row, with the drag handle added.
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
 * A view Binding object that references the stocks_list_item_handle_right.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksListItemHandleRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView stockCompanyText;

  @NonNull
  public final TextView stockSymbolText;

  private StocksListItemHandleRightBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dragHandle, @NonNull TextView stockCompanyText,
      @NonNull TextView stockSymbolText) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.stockCompanyText = stockCompanyText;
    this.stockSymbolText = stockSymbolText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksListItemHandleRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksListItemHandleRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself and uses parent only to resolve
    // layout params. Attaching is done by the explicit addView when attachToParent is true.
    View root = inflater.inflate(R.layout.stocks_list_item_handle_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksListItemHandleRightBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run drag_handle, stock_company_text, stock_symbol_text. The labeled block exits on
    // the first null, so only that id appears in the error.
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }
      id = R.id.stock_company_text;
      TextView stockCompanyText = ViewBindings.findChildViewById(rootView, id);
      if (stockCompanyText == null) {
        break missingId;
      }
      id = R.id.stock_symbol_text;
      TextView stockSymbolText = ViewBindings.findChildViewById(rootView, id);
      if (stockSymbolText == null) {
        break missingId;
      }
      // The root cast succeeds only for a LinearLayout; any other root type throws
      // ClassCastException.
      return new StocksListItemHandleRightBinding((LinearLayout) rootView, dragHandle,
          stockCompanyText, stockSymbolText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
