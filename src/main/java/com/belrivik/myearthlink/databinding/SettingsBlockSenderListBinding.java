/*
 * Holds typed references to the views of the block-sender settings layout: a toolbar with a back
 * button and title, an EditText with a Button beside it, a swipe-refresh container, a
 * RecyclerView, a focus-holding LinearLayout and an included empty-view layout. Both inflate
 * overloads inflate the layout and pass its root to bind. bind looks up each child by id and
 * builds an instance, or throws a NullPointerException naming the first id it could not find. The
 * constructor is private, so bind is the only way to get an instance, and the fields never change
 * afterwards.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class SettingsBlockSenderListBinding implements ViewBinding {
  /**
   * Outermost view of the layout. bind casts the view it receives to LinearLayout, so the layout's
   * root element fixes this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final EditText blockSenderSearch;

  @NonNull
  public final ELSwipeRefreshLayout blockSenderSpinner;

  @NonNull
  public final Button cancelSearch;

  @NonNull
  public final ConstraintLayout clToolbar;

  /**
   * Holds a binding of an included sub-layout rather than a single view, so its inner views are
   * reached through this object.
   */
  @NonNull
  public final RowItemEmptyViewBinding emptyView;

  @NonNull
  public final LinearLayout focusGrabber;

  @NonNull
  public final RecyclerView listBlocked;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so each instance comes from bind, which has already checked that every argument is
   * non-null.
   */
  private SettingsBlockSenderListBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
      @NonNull EditText blockSenderSearch, @NonNull ELSwipeRefreshLayout blockSenderSpinner,
      @NonNull Button cancelSearch, @NonNull ConstraintLayout clToolbar,
      @NonNull RowItemEmptyViewBinding emptyView, @NonNull LinearLayout focusGrabber,
      @NonNull RecyclerView listBlocked, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.blockSenderSearch = blockSenderSearch;
    this.blockSenderSpinner = blockSenderSpinner;
    this.cancelSearch = cancelSearch;
    this.clToolbar = clToolbar;
    this.emptyView = emptyView;
    this.focusGrabber = focusGrabber;
    this.listBlocked = listBlocked;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBlockSenderListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the root's layout_ attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBlockSenderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. The parent only supplies
    // layout params here, and the explicit addView below does the attaching, so passing true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_block_sender_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBlockSenderListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported below.
    int id;
    // Each step sets id just before its lookup, so on a break id names the missing view, and
    // lookups stop at the first one missing. For example, if clToolbar is absent, backBtn through
    // cancelSearch are found, id is left as R.id.clToolbar, and focusGrabber onward are never
    // searched.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.blockSenderSearch;
      EditText blockSenderSearch = ViewBindings.findChildViewById(rootView, id);
      if (blockSenderSearch == null) {
        break missingId;
      }

      id = R.id.blockSenderSpinner;
      ELSwipeRefreshLayout blockSenderSpinner = ViewBindings.findChildViewById(rootView, id);
      if (blockSenderSpinner == null) {
        break missingId;
      }

      id = R.id.cancelSearch;
      Button cancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearch == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      // Wraps the included view in its own binding right after it is found, before the remaining
      // lookups run.
      RowItemEmptyViewBinding binding_emptyView = RowItemEmptyViewBinding.bind(emptyView);

      id = R.id.focusGrabber;
      LinearLayout focusGrabber = ViewBindings.findChildViewById(rootView, id);
      if (focusGrabber == null) {
        break missingId;
      }

      id = R.id.list_blocked;
      RecyclerView listBlocked = ViewBindings.findChildViewById(rootView, id);
      if (listBlocked == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new SettingsBlockSenderListBinding((LinearLayout) rootView, backBtn, blockSenderSearch,
          blockSenderSpinner, cancelSearch, clToolbar, binding_emptyView, focusGrabber, listBlocked,
          title, toolbar);
    }
    // getResourceName returns the name in package:type/entry form, so a missing clToolbar gives a
    // message ending in ':id/clToolbar'.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
