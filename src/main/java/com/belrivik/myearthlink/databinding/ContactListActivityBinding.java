/*
 * Binds the contact_list_activity layout, whose root is a LinearLayout, to final fields for its
 * toolbar and toolbar container, back button, title, search box and cancel button, focus grabber,
 * pull-to-refresh wrapper, contact list and side index. inflate builds the layout and hands its
 * root to bind; bind can also be called directly on a view already inflated from this layout. bind
 * resolves the ten children in a fixed order and throws NullPointerException naming the first
 * absent id, so a binding is only created when every view is present.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;
import com.belrivik.myearthlink.ui.IndexLayout;

public final class ContactListActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Button cancelSearch;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final EditText contactSearch;

  @NonNull
  public final ELSwipeRefreshLayout contactSpinner;

  @NonNull
  public final LinearLayout focusGrabber;

  @NonNull
  public final ListView listContacts;

  @NonNull
  public final IndexLayout sideIndex;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private ContactListActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
      @NonNull Button cancelSearch, @NonNull ConstraintLayout clToolbar,
      @NonNull EditText contactSearch, @NonNull ELSwipeRefreshLayout contactSpinner,
      @NonNull LinearLayout focusGrabber, @NonNull ListView listContacts,
      @NonNull IndexLayout sideIndex, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.cancelSearch = cancelSearch;
    this.clToolbar = clToolbar;
    this.contactSearch = contactSearch;
    this.contactSpinner = contactSpinner;
    this.focusGrabber = focusGrabber;
    this.listContacts = listContacts;
    this.sideIndex = sideIndex;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied until the caller adds
    // the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left off here, because with attach on the inflater returns the parent
    // rather than the new root that bind must receive.
    View root = inflater.inflate(R.layout.contact_list_activity, parent, false);
    // parent is dereferenced without a check, so a caller passing true must also pass a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListActivityBinding bind(@NonNull View rootView) {
    int id;
    // All lookups share one labeled block, so any miss jumps to the single error path below. id is
    // set before each lookup to record which one failed: if contactSearch is absent, the three
    // earlier checks pass and the error names contactSearch.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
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

      id = R.id.contactSearch;
      EditText contactSearch = ViewBindings.findChildViewById(rootView, id);
      if (contactSearch == null) {
        break missingId;
      }

      id = R.id.contactSpinner;
      ELSwipeRefreshLayout contactSpinner = ViewBindings.findChildViewById(rootView, id);
      if (contactSpinner == null) {
        break missingId;
      }

      id = R.id.focusGrabber;
      LinearLayout focusGrabber = ViewBindings.findChildViewById(rootView, id);
      if (focusGrabber == null) {
        break missingId;
      }

      // The id list_contacts is held in listContacts and side_index in sideIndex, so search for
      // the underscore form when tracing these views in the layout.
      id = R.id.list_contacts;
      ListView listContacts = ViewBindings.findChildViewById(rootView, id);
      if (listContacts == null) {
        break missingId;
      }

      id = R.id.side_index;
      IndexLayout sideIndex = ViewBindings.findChildViewById(rootView, id);
      if (sideIndex == null) {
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

      // The root must be a LinearLayout; another root type throws ClassCastException here, after
      // every child lookup has succeeded.
      return new ContactListActivityBinding((LinearLayout) rootView, backBtn, cancelSearch,
          clToolbar, contactSearch, contactSpinner, focusGrabber, listContacts, sideIndex, title,
          toolbar);
    }
    // Reached only through a break, with id holding the first missing view; the message carries
    // that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
