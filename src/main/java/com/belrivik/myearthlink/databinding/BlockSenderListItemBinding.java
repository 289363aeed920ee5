/*
 * Binds a block_sender_list_item layout. inflate produces the RelativeLayout root, and bind
 * resolves the contactName, contactSelector and data children by id. A binding is returned only
 * when all three exist; a missing child stops the lookups at that point and raises a
 * NullPointerException naming its id.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;

public final class BlockSenderListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView contactName;

  @NonNull
  public final CheckBox contactSelector;

  /**
   * A RelativeLayout found among the children by its own id, separate from the RelativeLayout held
   * in rootView.
   */
  @NonNull
  public final RelativeLayout data;

  private BlockSenderListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView contactName, @NonNull CheckBox contactSelector,
      @NonNull RelativeLayout data) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.contactSelector = contactSelector;
    this.data = data;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockSenderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockSenderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters. attachToParent true requires a non-null
    // parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.block_sender_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockSenderListItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // The lookups run in field order, so a later view is never searched for once an earlier one is
    // missing.
    missingId: {
      id = R.id.contactName;
      AutoResizeTextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactSelector;
      CheckBox contactSelector = ViewBindings.findChildViewById(rootView, id);
      if (contactSelector == null) {
        break missingId;
      }

      id = R.id.data;
      RelativeLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout for this cast; the three lookups succeeding does
      // not guarantee that.
      return new BlockSenderListItemBinding((RelativeLayout) rootView, contactName, contactSelector,
          data);
    }
    // With contactName found and contactSelector missing, id is R.id.contactSelector here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
