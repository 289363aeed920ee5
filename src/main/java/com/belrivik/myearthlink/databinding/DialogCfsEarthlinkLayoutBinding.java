/*
 * Gives typed access to the views of the dialog_cfs_earthlink_layout layout: a CardView root
 * containing a title, a divider, a scrolling content area with a message, a LinearLayout with a
 * SwitchCompat, and button containers with three buttons. Callers get an instance either from
 * inflate, which builds the tree and hands it to bind, or by calling bind on an existing tree.
 * bind resolves eleven child ids in a fixed order and returns only when every one is found. Each
 * public field is final, so it stays non-null for the life of the instance.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ScrollViewWithMaxHeight;

public final class DialogCfsEarthlinkLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buttonGroup;

  @NonNull
  public final LinearLayout buttonList;

  @NonNull
  public final ScrollViewWithMaxHeight dialogContentScroller;

  /**
   * Looked up separately from switchOnOff, so binding fails if either id is absent from the tree.
   */
  @NonNull
  public final LinearLayout llSwitch;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutalButton;

  @NonNull
  public final Button positiveButton;

  /**
   * The view found under switchOnOff must be a SwitchCompat or a subclass; otherwise the
   * assignment in bind throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final SwitchCompat switchOnOff;

  @NonNull
  public final TextView title;

  @NonNull
  public final View titleDivider;

  @NonNull
  public final TextView txtMessage;

  private DialogCfsEarthlinkLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buttonGroup, @NonNull LinearLayout buttonList,
      @NonNull ScrollViewWithMaxHeight dialogContentScroller, @NonNull LinearLayout llSwitch,
      @NonNull Button negativeButton, @NonNull Button neutalButton, @NonNull Button positiveButton,
      @NonNull SwitchCompat switchOnOff, @NonNull TextView title, @NonNull View titleDivider,
      @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.buttonGroup = buttonGroup;
    this.buttonList = buttonList;
    this.dialogContentScroller = dialogContentScroller;
    this.llSwitch = llSwitch;
    this.negativeButton = negativeButton;
    this.neutalButton = neutalButton;
    this.positiveButton = positiveButton;
    this.switchOnOff = switchOnOff;
    this.title = title;
    this.titleDivider = titleDivider;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCfsEarthlinkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned tree has no parent until the caller adds
    // getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCfsEarthlinkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attaching happens through addView afterwards, so bind always
    // receives the CardView root, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_cfs_earthlink_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCfsEarthlinkLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup so that a break carries the failing id out of the block;
    // if only txtMessage is absent, all ten earlier lookups succeed and id ends on txtMessage.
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

      id = R.id.llSwitch;
      LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
      if (llSwitch == null) {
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

      id = R.id.switchOnOff;
      SwitchCompat switchOnOff = ViewBindings.findChildViewById(rootView, id);
      if (switchOnOff == null) {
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

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // Every lookup has returned non-null here; the cast needs the root itself to be a CardView.
      return new DialogCfsEarthlinkLayoutBinding((CardView) rootView, buttonGroup, buttonList,
          dialogContentScroller, llSwitch, negativeButton, neutalButton, positiveButton, switchOnOff,
          title, titleDivider, txtMessage);
    }
    // The message uses the resource name of the first missing id; a missing switch, for instance,
    // yields a name ending in id/switchOnOff.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
