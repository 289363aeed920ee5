/*
 * Binds contacts_fragment, whose root is an ELSwipeRefreshLayout, to paired sets of views: a
 * contacts group and a groups group, each with an image, a count and bracket text views, plus a
 * contact layout. inflate builds the layout and passes its root to bind; bind can also be called
 * on a view already inflated. bind resolves eleven children by id in a fixed order and throws
 * NullPointerException naming the first absent one. The root is exposed both through getRoot and
 * through progressSpinner, which refer to the same ELSwipeRefreshLayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class ContactsFragmentBinding implements ViewBinding {
  @NonNull
  private final ELSwipeRefreshLayout rootView;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final LinearLayout contactLayout;

  @NonNull
  public final TextView contactsCount;

  @NonNull
  public final RelativeLayout contactsGroup;

  @NonNull
  public final TextView contactsLeftBracket;

  @NonNull
  public final TextView contactsRightBracket;

  @NonNull
  public final ImageView groupImage;

  @NonNull
  public final TextView groupsCount;

  @NonNull
  public final RelativeLayout groupsGroup;

  @NonNull
  public final TextView groupsLeftBracket;

  @NonNull
  public final TextView groupsRightBracket;

  @NonNull
  public final ELSwipeRefreshLayout progressSpinner;

  private ContactsFragmentBinding(@NonNull ELSwipeRefreshLayout rootView,
      @NonNull ImageView contactImage, @NonNull LinearLayout contactLayout,
      @NonNull TextView contactsCount, @NonNull RelativeLayout contactsGroup,
      @NonNull TextView contactsLeftBracket, @NonNull TextView contactsRightBracket,
      @NonNull ImageView groupImage, @NonNull TextView groupsCount,
      @NonNull RelativeLayout groupsGroup, @NonNull TextView groupsLeftBracket,
      @NonNull TextView groupsRightBracket, @NonNull ELSwipeRefreshLayout progressSpinner) {
    this.rootView = rootView;
    this.contactImage = contactImage;
    this.contactLayout = contactLayout;
    this.contactsCount = contactsCount;
    this.contactsGroup = contactsGroup;
    this.contactsLeftBracket = contactsLeftBracket;
    this.contactsRightBracket = contactsRightBracket;
    this.groupImage = groupImage;
    this.groupsCount = groupsCount;
    this.groupsGroup = groupsGroup;
    this.groupsLeftBracket = groupsLeftBracket;
    this.groupsRightBracket = groupsRightBracket;
    this.progressSpinner = progressSpinner;
  }

  @Override
  @NonNull
  public ELSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied until it is placed in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always off here, so the returned view is the layout root that bind expects;
    // attaching is done manually afterwards, and then parent must be non-null.
    View root = inflater.inflate(R.layout.contacts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it naming the first missing view; if
    // contactsCount and groupImage are both absent, the error names contactsCount, because
    // contacts views are checked before groups views.
    missingId: {
      id = R.id.contactImage;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contactLayout;
      LinearLayout contactLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactLayout == null) {
        break missingId;
      }

      // The contacts count sits between contactsLeftBracket and contactsRightBracket, and the
      // groups views below follow the same pattern, so adding or removing one bracket means
      // changing the layout, a field, the constructor and this lookup sequence together.
      id = R.id.contactsCount;
      TextView contactsCount = ViewBindings.findChildViewById(rootView, id);
      if (contactsCount == null) {
        break missingId;
      }

      id = R.id.contactsGroup;
      RelativeLayout contactsGroup = ViewBindings.findChildViewById(rootView, id);
      if (contactsGroup == null) {
        break missingId;
      }

      id = R.id.contactsLeftBracket;
      TextView contactsLeftBracket = ViewBindings.findChildViewById(rootView, id);
      if (contactsLeftBracket == null) {
        break missingId;
      }

      id = R.id.contactsRightBracket;
      TextView contactsRightBracket = ViewBindings.findChildViewById(rootView, id);
      if (contactsRightBracket == null) {
        break missingId;
      }

      id = R.id.groupImage;
      ImageView groupImage = ViewBindings.findChildViewById(rootView, id);
      if (groupImage == null) {
        break missingId;
      }

      id = R.id.groupsCount;
      TextView groupsCount = ViewBindings.findChildViewById(rootView, id);
      if (groupsCount == null) {
        break missingId;
      }

      id = R.id.groupsGroup;
      RelativeLayout groupsGroup = ViewBindings.findChildViewById(rootView, id);
      if (groupsGroup == null) {
        break missingId;
      }

      id = R.id.groupsLeftBracket;
      TextView groupsLeftBracket = ViewBindings.findChildViewById(rootView, id);
      if (groupsLeftBracket == null) {
        break missingId;
      }

      id = R.id.groupsRightBracket;
      TextView groupsRightBracket = ViewBindings.findChildViewById(rootView, id);
      if (groupsRightBracket == null) {
        break missingId;
      }

      // No lookup here: progressSpinner is the root itself, cast to ELSwipeRefreshLayout, so a
      // different root type throws ClassCastException at this line rather than reaching the
      // missing-id path.
      ELSwipeRefreshLayout progressSpinner = (ELSwipeRefreshLayout) rootView;

      // The root is cast a second time for the rootView field, so getRoot() and progressSpinner
      // hold the same object.
      return new ContactsFragmentBinding((ELSwipeRefreshLayout) rootView, contactImage,
          contactLayout, contactsCount, contactsGroup, contactsLeftBracket, contactsRightBracket,
          groupImage, groupsCount, groupsGroup, groupsLeftBracket, groupsRightBracket,
          progressSpinner);
    }
    // Reached only through a break; getResourceName gives the package:type/entry name of the first
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
