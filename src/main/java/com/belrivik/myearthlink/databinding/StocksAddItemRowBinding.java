/*
 * Binds one row of stocks_add_item_row and exposes its company and symbol TextViews to whatever
 * fills the row. inflate creates the row and passes it to bind. bind requires both TextViews under
 * a LinearLayout root and throws, naming the first absent id.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view Binding object that references the stocks_add_item_row.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksAddItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stockCompanyText;

  @NonNull
  public final TextView stockSymbolText;

  private StocksAddItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView stockCompanyText, @NonNull TextView stockSymbolText) {
    this.rootView = rootView;
    this.stockCompanyText = stockCompanyText;
    this.stockSymbolText = stockSymbolText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksAddItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksAddItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent lets the row's own layout attributes be honored even though the row is
    // not attached here. When attachToParent is true, the row is added to parent below.
    View root = inflater.inflate(R.layout.stocks_add_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksAddItemRowBinding bind(@NonNull View rootView) {
    int id;
    // The company lookup runs before the symbol lookup, so a row missing both reports only
    // stock_company_text.
    missingId: {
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
      return new StocksAddItemRowBinding((LinearLayout) rootView, stockCompanyText, stockSymbolText);
    }
    // Reached only through a break, at which point id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
