/*
 * Holds typed references to the views of the dialog_layout_min layout, whose root is a CardView.
 * Either inflate overload builds the view tree and passes its root to bind, which finds each of
 * the nine required children by id and hands them to the private constructor. bind can also be
 * used on a tree inflated elsewhere. Every public field is final and set once, so a binding
 * reflects the tree as it was when bind ran, and callers reach the views directly through these
 * fields.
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

public final class DialogLayoutMinBinding implements ViewBinding {
  /**
   * The same object bind received, cast to CardView. getRoot returns it, and it is not itself one
   * of the looked-up children.
   */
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
   * Only bind calls this, after every lookup has returned non-null, so no field here is ever null.
   */
  private DialogLayoutMinBinding(@NonNull CardView rootView, @NonNull ConstraintLayout buttonGroup,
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
  public static DialogLayoutMinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutMinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. Attaching is
    // done separately below, and with attachToParent true a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_layout_min, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutMinBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.button_group;
      // findChildViewById searches the views below rootView, not rootView itself, so the root
      // cannot satisfy any of these lookups.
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

      // The cast throws ClassCastException if the root of the given tree is not a CardView, even
      // when all children were found.
      return new DialogLayoutMinBinding((CardView) rootView, buttonGroup, buttonList,
          dialogContentScroller, message, negativeButton, neutalButton, positiveButton, title,
          titleDivider);
    }
    // The message uses the resource name, not the raw int, e.g.
    // "com.belrivik.myearthlink:id/title_divider" when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
