/*
 * Gives typed access to the views of the dialog_layout layout: a CardView root with a title, a
 * divider, a message, a ScrollViewWithMaxHeight, button container views and three buttons.
 * Instances come from inflate, which creates the tree, optionally adds it to a parent and then
 * calls bind, or from bind directly on an existing tree. bind finds nine children by id and fails
 * fast on the first one absent.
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

public final class DialogLayoutBinding implements ViewBinding {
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
   * Private and reached only through bind, so each public field is known to be non-null.
   */
  private DialogLayoutBinding(@NonNull CardView rootView, @NonNull ConstraintLayout buttonGroup,
      @NonNull LinearLayout buttonList, @NonNull ScrollViewWithMaxHeight dialogContentScroller,
      @NonNull TextView message, @NonNull Button negativeButton, @NonNull Button neutalButton,
      @NonNull Button positiveButton, @NonNull TextView title, @NonNull View titleDivider) {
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
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent; the returned root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false then adding the root keeps the returned view as the CardView
    // itself; attachToParent true requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips straight to the throw, carrying in id the first view whose
    // lookup returned null.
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

      // Lookup order decides which id is reported: if message and positive_button are both absent,
      // the exception names message.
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

      // Only reached when all nine lookups succeed; the cast requires the root to be a CardView.
      return new DialogLayoutBinding((CardView) rootView, buttonGroup, buttonList,
          dialogContentScroller, message, negativeButton, neutalButton, positiveButton, title,
          titleDivider);
    }
    // Converts the failing id into its resource name, so an absent title gives a message ending in
    // id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
