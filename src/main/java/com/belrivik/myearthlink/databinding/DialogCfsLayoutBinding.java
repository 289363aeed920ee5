/*
 * Gives typed access to the views of the dialog_cfs_layout layout: a CardView root with a title, a
 * divider, a message, a ScrollViewWithMaxHeight, button container views and three buttons. inflate
 * builds the tree and passes it to bind. bind looks up nine children by id in a fixed order and
 * either returns an instance whose public fields are all set or throws naming the first id it
 * could not find.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class DialogCfsLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buttonGroup;

  @NonNull
  public final LinearLayout buttonList;

  @NonNull
  public final ScrollViewWithMaxHeight dialogContentScroller;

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
   * Called only from bind, after every lookup has returned non-null, so all fields are filled.
   */
  private DialogCfsLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buttonGroup, @NonNull LinearLayout buttonList,
      @NonNull ScrollViewWithMaxHeight dialogContentScroller, @NonNull TextView message,
      @NonNull Button negativeButton, @NonNull Button neutalButton, @NonNull Button positiveButton,
      @NonNull TextView title, @NonNull View titleDivider) {
    this.rootView = rootView;
    this.buttonGroup = buttonGroup;
    this.buttonList = buttonList;
    this.dialogContentScroller = dialogContentScroller;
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
  public static DialogCfsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached; the caller places getRoot wherever the dialog
    // content goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCfsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; attachment happens
    // explicitly below, so the value passed to bind is the layout's own root.
    View root = inflater.inflate(R.layout.dialog_cfs_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCfsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written; the first null breaks out with id still naming that view,
    // and later ids are never checked.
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

      // message sits between the scroller and the buttons in the lookup order, so a tree missing
      // both message and title reports message.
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

      // All nine views exist; the root must be a CardView or this cast throws ClassCastException.
      return new DialogCfsLayoutBinding((CardView) rootView, buttonGroup, buttonList,
          dialogContentScroller, message, negativeButton, neutalButton, positiveButton, title,
          titleDivider);
    }
    // getResourceName gives the package:type/entry form of the failing id, for example a name
    // ending in id/negative_button when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
