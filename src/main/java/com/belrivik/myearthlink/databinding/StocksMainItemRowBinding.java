/*
 * Binds the stock list row layout: either inflate overload builds the row and passes its root to
 * bind, which finds the price text, the delta button and the symbol text and throws if any is
 * absent. The root must be a RelativeLayout, which getRoot returns with that type.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class StocksMainItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView currentPrice;

  @NonNull
  public final Button deltaButton;

  @NonNull
  public final TextView symbolText;

  /**
   * Private; bind is the only path in, so all three views are known non-null when it runs.
   */
  private StocksMainItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView currentPrice, @NonNull Button deltaButton, @NonNull TextView symbolText) {
    this.rootView = rootView;
    this.currentPrice = currentPrice;
    this.deltaButton = deltaButton;
    this.symbolText = symbolText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksMainItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksMainItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the row's own root; when a parent is given it
    // supplies layout params and addView below attaches it.
    View root = inflater.inflate(R.layout.stocks_main_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksMainItemRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Checked in the order price, button, symbol; if the view under deltaButton is not a Button,
    // the assignment throws ClassCastException instead of the missing-view exception.
    missingId: {
      id = R.id.currentPrice;
      TextView currentPrice = ViewBindings.findChildViewById(rootView, id);
      if (currentPrice == null) {
        break missingId;
      }

      id = R.id.deltaButton;
      Button deltaButton = ViewBindings.findChildViewById(rootView, id);
      if (deltaButton == null) {
        break missingId;
      }

      id = R.id.symbolText;
      TextView symbolText = ViewBindings.findChildViewById(rootView, id);
      if (symbolText == null) {
        break missingId;
      }

      return new StocksMainItemRowBinding((RelativeLayout) rootView, currentPrice, deltaButton,
          symbolText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
