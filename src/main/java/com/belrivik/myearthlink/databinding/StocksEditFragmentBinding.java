/*
 * Binds stocks_edit_fragment, a RelativeLayout holding a DragSortListView, two LinearLayouts, a
 * RadioGroup and three ToggleButtons. inflate produces the tree, and bind resolves all seven
 * children in declaration order before calling the private constructor, so a returned binding
 * never has a null field. Unlike the other lookups, the list uses the framework id
 * android.R.id.list rather than an id declared by this app.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.mobeta.android.dslv.DragSortListView;

/**
 * A view Binding object that references the stocks_edit_fragment.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksEditFragmentBinding implements ViewBinding {
  /**
   * The root type is RelativeLayout, so getRoot returns that type and callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DragSortListView list;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final RadioGroup stockViewGroup;

  @NonNull
  public final LinearLayout stockViewLayout;

  @NonNull
  public final ToggleButton viewMarketCapButton;

  @NonNull
  public final ToggleButton viewPercentageButton;

  @NonNull
  public final ToggleButton viewPriceButton;

  private StocksEditFragmentBinding(@NonNull RelativeLayout rootView, @NonNull DragSortListView list,
      @NonNull LinearLayout listLayout, @NonNull RadioGroup stockViewGroup,
      @NonNull LinearLayout stockViewLayout, @NonNull ToggleButton viewMarketCapButton,
      @NonNull ToggleButton viewPercentageButton, @NonNull ToggleButton viewPriceButton) {
    this.rootView = rootView;
    this.list = list;
    this.listLayout = listLayout;
    this.stockViewGroup = stockViewGroup;
    this.stockViewLayout = stockViewLayout;
    this.viewMarketCapButton = viewMarketCapButton;
    this.viewPercentageButton = viewPercentageButton;
    this.viewPriceButton = viewPriceButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, is what reaches bind. With
    // attachToParent true, the explicit addView below requires a non-null parent.
    View root = inflater.inflate(R.layout.stocks_edit_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksEditFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is found under the platform-defined id, so the layout must declare it with that
      // framework id. If it is absent, getResourceName reports it in the android package, as
      // android:id/list.
      id = android.R.id.list;
      DragSortListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      id = R.id.list_layout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }
      id = R.id.stock_view_group;
      RadioGroup stockViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (stockViewGroup == null) {
        break missingId;
      }
      id = R.id.stock_view_layout;
      LinearLayout stockViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (stockViewLayout == null) {
        break missingId;
      }
      // The three toggle buttons are checked in market cap, percentage, price order, so a missing
      // percentage button is the one reported even if the price button is missing too.
      id = R.id.view_market_cap_button;
      ToggleButton viewMarketCapButton = ViewBindings.findChildViewById(rootView, id);
      if (viewMarketCapButton == null) {
        break missingId;
      }
      id = R.id.view_percentage_button;
      ToggleButton viewPercentageButton = ViewBindings.findChildViewById(rootView, id);
      if (viewPercentageButton == null) {
        break missingId;
      }
      id = R.id.view_price_button;
      ToggleButton viewPriceButton = ViewBindings.findChildViewById(rootView, id);
      if (viewPriceButton == null) {
        break missingId;
      }
      // The cast to RelativeLayout throws ClassCastException if bind is given a root of another
      // type.
      return new StocksEditFragmentBinding((RelativeLayout) rootView, list, listLayout, stockViewGroup,
          stockViewLayout, viewMarketCapButton, viewPercentageButton, viewPriceButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
