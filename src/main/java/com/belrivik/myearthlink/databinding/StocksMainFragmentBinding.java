/*
 * Holds direct references to the views of the stock screen layout, so callers reach each one
 * through a final field instead of repeated id lookups. Both inflate overloads build the view tree
 * and then hand its root to bind, which looks up each required child in a fixed order and throws
 * on the first one that is absent, so an instance exists only when all fifteen child views were
 * found. The root must be an ELSwipeRefreshLayout, and that one object is exposed both by getRoot
 * and as stocksSwipelayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class StocksMainFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete type, so a caller can use it as the swipe layout without
   * a cast.
   */
  @NonNull
  private final ELSwipeRefreshLayout rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView highVal;

  @NonNull
  public final TextView lowVal;

  @NonNull
  public final TextView mktCapVal;

  @NonNull
  public final TextView openVal;

  @NonNull
  public final TextView pneVal;

  @NonNull
  public final ListView stocksListView;

  /**
   * Refers to the same object as rootView: bind fills it by casting the root rather than searching
   * for it.
   */
  @NonNull
  public final ELSwipeRefreshLayout stocksSwipelayout;

  @NonNull
  public final LinearLayout summary;

  @NonNull
  public final LinearLayout summaryBody;

  @NonNull
  public final RelativeLayout summaryHeader;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView volVal;

  @NonNull
  public final TextView yearHighVal;

  @NonNull
  public final TextView yearLowVal;

  @NonNull
  public final TextView yieldVal;

  /**
   * Private so instances come only through bind, after every lookup has returned a non-null view;
   * the constructor itself checks nothing.
   */
  private StocksMainFragmentBinding(@NonNull ELSwipeRefreshLayout rootView,
      @NonNull TextView companyName, @NonNull TextView highVal, @NonNull TextView lowVal,
      @NonNull TextView mktCapVal, @NonNull TextView openVal, @NonNull TextView pneVal,
      @NonNull ListView stocksListView, @NonNull ELSwipeRefreshLayout stocksSwipelayout,
      @NonNull LinearLayout summary, @NonNull LinearLayout summaryBody,
      @NonNull RelativeLayout summaryHeader, @NonNull TextView textView, @NonNull TextView volVal,
      @NonNull TextView yearHighVal, @NonNull TextView yearLowVal, @NonNull TextView yieldVal) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.highVal = highVal;
    this.lowVal = lowVal;
    this.mktCapVal = mktCapVal;
    this.openVal = openVal;
    this.pneVal = pneVal;
    this.stocksListView = stocksListView;
    this.stocksSwipelayout = stocksSwipelayout;
    this.summary = summary;
    this.summaryBody = summaryBody;
    this.summaryHeader = summaryHeader;
    this.textView = textView;
    this.volVal = volVal;
    this.yearHighVal = yearHighVal;
    this.yearLowVal = yearLowVal;
    this.yieldVal = yieldVal;
  }

  @Override
  @NonNull
  public ELSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and stays detached, for the caller to
    // add to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because with true the inflater returns the parent instead
    // of the layout's root, and bind needs the root; the parent here only supplies layout params.
    View root = inflater.inflate(R.layout.stocks_main_fragment, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksMainFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Views are checked in this order, so when several are absent only the first is named; with
    // highVal and yieldVal both absent, the exception reports highVal.
    missingId: {
      id = R.id.companyName;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.highVal;
      TextView highVal = ViewBindings.findChildViewById(rootView, id);
      if (highVal == null) {
        break missingId;
      }

      id = R.id.lowVal;
      TextView lowVal = ViewBindings.findChildViewById(rootView, id);
      if (lowVal == null) {
        break missingId;
      }

      id = R.id.mktCapVal;
      TextView mktCapVal = ViewBindings.findChildViewById(rootView, id);
      if (mktCapVal == null) {
        break missingId;
      }

      id = R.id.openVal;
      TextView openVal = ViewBindings.findChildViewById(rootView, id);
      if (openVal == null) {
        break missingId;
      }

      id = R.id.pneVal;
      TextView pneVal = ViewBindings.findChildViewById(rootView, id);
      if (pneVal == null) {
        break missingId;
      }

      id = R.id.stocksListView;
      ListView stocksListView = ViewBindings.findChildViewById(rootView, id);
      if (stocksListView == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the swipe layout, which is the
      // root itself, is taken by a cast; a root of any other type throws ClassCastException here
      // rather than the missing-view error.
      ELSwipeRefreshLayout stocksSwipelayout = (ELSwipeRefreshLayout) rootView;

      id = R.id.summary;
      LinearLayout summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.summaryBody;
      LinearLayout summaryBody = ViewBindings.findChildViewById(rootView, id);
      if (summaryBody == null) {
        break missingId;
      }

      id = R.id.summaryHeader;
      RelativeLayout summaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (summaryHeader == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.volVal;
      TextView volVal = ViewBindings.findChildViewById(rootView, id);
      if (volVal == null) {
        break missingId;
      }

      id = R.id.yearHighVal;
      TextView yearHighVal = ViewBindings.findChildViewById(rootView, id);
      if (yearHighVal == null) {
        break missingId;
      }

      id = R.id.yearLowVal;
      TextView yearLowVal = ViewBindings.findChildViewById(rootView, id);
      if (yearLowVal == null) {
        break missingId;
      }

      id = R.id.yieldVal;
      TextView yieldVal = ViewBindings.findChildViewById(rootView, id);
      if (yieldVal == null) {
        break missingId;
      }

      return new StocksMainFragmentBinding((ELSwipeRefreshLayout) rootView, companyName, highVal,
          lowVal, mktCapVal, openVal, pneVal, stocksListView, stocksSwipelayout, summary,
          summaryBody, summaryHeader, textView, volVal, yearHighVal, yearLowVal, yieldVal);
    }
    // getResourceName turns the numeric id into its full package:type/name form, so the message
    // says which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
