/*
 * Gives typed access to the views of the dialog_add_block_sender_list layout, whose top view is a
 * CardView holding a domain EditText alongside a title, a message, a divider, button containers
 * and three buttons. inflate creates the tree, optionally adds it to a parent, and passes it to
 * bind. bind finds all ten children by id in a fixed order and either returns a fully populated
 * instance or throws. An instance keeps only the references found at bind time.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ScrollViewWithMaxHeight;

public final class DialogAddBlockSenderListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buttonGroup;

  @NonNull
  public final LinearLayout buttonList;

  @NonNull
  public final ScrollViewWithMaxHeight dialogContentScroller;

  @NonNull
  public final EditText domainEditText;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutalButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final View titleDivider;

  /**
   * Private, so an instance can only come from bind, which has already checked every one of these
   * views for null.
   */
  private DialogAddBlockSenderListBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buttonGroup, @NonNull LinearLayout buttonList,
      @NonNull ScrollViewWithMaxHeight dialogContentScroller, @NonNull EditText domainEditText,
      @NonNull TextView message, @NonNull Button negativeButton, @NonNull Button neutalButton,
      @NonNull Button positiveButton, @NonNull TextView title, @NonNull View titleDivider) {
    this.rootView = rootView;
    this.buttonGroup = buttonGroup;
    this.buttonList = buttonList;
    this.dialogContentScroller = dialogContentScroller;
    this.domainEditText = domainEditText;
    this.message = message;
    this.negativeButton = negativeButton;
    this.neutalButton = neutalButton;
    this.positiveButton = positiveButton;
    this.title = title;
    this.titleDivider = titleDivider;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddBlockSenderListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the result is detached and the caller must place getRoot in a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddBlockSenderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and attaching is done by addView below, so the inflater
    // returns the layout's root rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_add_block_sender_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddBlockSenderListBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single exit for failures: each null lookup breaks to the throw
    // below with id still set to the view that was missing.
    missingId: {
      id = R.id.button_group;
      ConstraintLayout buttonGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroup == null) {
        break missingId;
      }

      id = R.id.button_list;
      LinearLayout buttonList = ViewBindings.findChildViewById(rootView, id);
      if (buttonList == null) {
        break missingId;
      }

      id = R.id.dialog_content_scroller;
      ScrollViewWithMaxHeight dialogContentScroller = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentScroller == null) {
        break missingId;
      }

      // The domain field is checked after the scroller and before message; if several views are
      // absent, only the first in this order is reported.
      id = R.id.domainEditText;
      EditText domainEditText = ViewBindings.findChildViewById(rootView, id);
      if (domainEditText == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.neutal_button;
      Button neutalButton = ViewBindings.findChildViewById(rootView, id);
      if (neutalButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_divider;
      View titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root must be a CardView, otherwise this
      // cast throws ClassCastException.
      return new DialogAddBlockSenderListBinding((CardView) rootView, buttonGroup, buttonList,
          dialogContentScroller, domainEditText, message, negativeButton, neutalButton,
          positiveButton, title, titleDivider);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so an absent divider
    // gives a message ending in id/title_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
