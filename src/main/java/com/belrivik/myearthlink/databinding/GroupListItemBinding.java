/*
 * Binds the group_list_item layout, whose root is a SwipeLayout, to twelve public view fields plus
 * the root. inflate builds the tree and passes it to bind. bind looks up eleven ids under the root
 * in a fixed order and stops at the first one not found, throwing NullPointerException with its
 * resource name. The swipeLayout field is not looked up: it is the root itself, so rootView and
 * swipeLayout always reference the same object. Every field is final and set only by the private
 * constructor, so a binding is tied to the tree bind was given.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public final class GroupListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same reference as swipeLayout.
   */
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final TextView contactsCount;

  @NonNull
  public final LinearLayout countGroup;

  @NonNull
  public final ImageView earthlinkIcon;

  @NonNull
  public final AutoResizeTextView groupName;

  @NonNull
  public final ELRoundedImageView groupPhoto;

  @NonNull
  public final CheckBox groupSelector;

  @NonNull
  public final TextView leftBracket;

  @NonNull
  public final TextView rightBracket;

  @NonNull
  public final LinearLayout rightDrag;

  @NonNull
  public final LinearLayout swipeCenter;

  /**
   * Exposed as a public field under its own name, but unlike the other fields it comes from the
   * root, not from a child lookup.
   */
  @NonNull
  public final SwipeLayout swipeLayout;

  @NonNull
  public final ImageView trash;

  /**
   * Callable only from bind, after all eleven lookups have succeeded.
   */
  private GroupListItemBinding(@NonNull SwipeLayout rootView, @NonNull TextView contactsCount,
      @NonNull LinearLayout countGroup, @NonNull ImageView earthlinkIcon,
      @NonNull AutoResizeTextView groupName, @NonNull ELRoundedImageView groupPhoto,
      @NonNull CheckBox groupSelector, @NonNull TextView leftBracket,
      @NonNull TextView rightBracket, @NonNull LinearLayout rightDrag,
      @NonNull LinearLayout swipeCenter, @NonNull SwipeLayout swipeLayout,
      @NonNull ImageView trash) {
    this.rootView = rootView;
    this.contactsCount = contactsCount;
    this.countGroup = countGroup;
    this.earthlinkIcon = earthlinkIcon;
    this.groupName = groupName;
    this.groupPhoto = groupPhoto;
    this.groupSelector = groupSelector;
    this.leftBracket = leftBracket;
    this.rightBracket = rightBracket;
    this.rightDrag = rightDrag;
    this.swipeCenter = swipeCenter;
    this.swipeLayout = swipeLayout;
    this.trash = trash;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached. Attachment follows only when
    // requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.group_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.contactsCount;
      // Lookups search only the views beneath rootView, so the root cannot satisfy any of these
      // ids.
      TextView contactsCount = ViewBindings.findChildViewById(rootView, id);
      if (contactsCount == null) {
        break missingId;
      }

      id = R.id.countGroup;
      LinearLayout countGroup = ViewBindings.findChildViewById(rootView, id);
      if (countGroup == null) {
        break missingId;
      }

      id = R.id.earthlinkIcon;
      ImageView earthlinkIcon = ViewBindings.findChildViewById(rootView, id);
      if (earthlinkIcon == null) {
        break missingId;
      }

      id = R.id.groupName;
      AutoResizeTextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.groupPhoto;
      ELRoundedImageView groupPhoto = ViewBindings.findChildViewById(rootView, id);
      if (groupPhoto == null) {
        break missingId;
      }

      id = R.id.groupSelector;
      CheckBox groupSelector = ViewBindings.findChildViewById(rootView, id);
      if (groupSelector == null) {
        break missingId;
      }

      id = R.id.leftBracket;
      TextView leftBracket = ViewBindings.findChildViewById(rootView, id);
      if (leftBracket == null) {
        break missingId;
      }

      id = R.id.rightBracket;
      TextView rightBracket = ViewBindings.findChildViewById(rootView, id);
      if (rightBracket == null) {
        break missingId;
      }

      id = R.id.right_drag;
      LinearLayout rightDrag = ViewBindings.findChildViewById(rootView, id);
      if (rightDrag == null) {
        break missingId;
      }

      id = R.id.swipe_center;
      LinearLayout swipeCenter = ViewBindings.findChildViewById(rootView, id);
      if (swipeCenter == null) {
        break missingId;
      }

      // The root doubles as the swipeLayout view, so this step has no id and no null check. It
      // casts the root and throws ClassCastException if the root is not a SwipeLayout, before
      // trash is looked up.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      // Checked last, so when both trash and an earlier id are missing, the message names the
      // earlier one.
      id = R.id.trash;
      ImageView trash = ViewBindings.findChildViewById(rootView, id);
      if (trash == null) {
        break missingId;
      }

      // rootView is cast again here. It is the same object as swipeLayout, so these two
      // constructor arguments are identical.
      return new GroupListItemBinding((SwipeLayout) rootView, contactsCount, countGroup,
          earthlinkIcon, groupName, groupPhoto, groupSelector, leftBracket, rightBracket, rightDrag,
          swipeCenter, swipeLayout, trash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
