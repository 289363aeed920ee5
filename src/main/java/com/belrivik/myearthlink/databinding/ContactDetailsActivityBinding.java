/*
 * Binds the contact_details_activity layout, whose root is a LinearLayout, to thirty-two typed
 * child views. Most children are LinearLayouts in Block, Data and Labels sets for address, email,
 * messenger, misc, personal (with personalInfoBlock as its block), phone, url and work, plus
 * groupsBlock, membersBlock and membersContainer. The rest are a SwipeRefreshLayout, an
 * ImageButton and three custom views from the ui package. bind looks up every id in a fixed order
 * and passes all the results to the private constructor. inflate inflates the layout unattached
 * and hands its root to bind.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ContactsTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class ContactDetailsActivityBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so bind's final cast fails for a tree whose root is any other type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each member of a set is found by its own id; the binding does not link the block, data and
   * labels views to one another.
   */
  @NonNull
  public final LinearLayout addressBlock;

  @NonNull
  public final LinearLayout addressData;

  @NonNull
  public final LinearLayout addressLabels;

  /**
   * Looked up under the id busy_indicator; this is the only id here whose spelling differs from
   * its field name.
   */
  @NonNull
  public final SwipeRefreshLayout busyIndicator;

  @NonNull
  public final ImageButton composeEmailButton;

  @NonNull
  public final ELRoundedImageView contactPhoto;

  @NonNull
  public final AutoResizeTextView displayName;

  @NonNull
  public final LinearLayout emailBlock;

  @NonNull
  public final LinearLayout emailData;

  @NonNull
  public final LinearLayout emailLabels;

  @NonNull
  public final ContactsTextView groupMembers;

  @NonNull
  public final LinearLayout groupsBlock;

  @NonNull
  public final LinearLayout membersBlock;

  @NonNull
  public final LinearLayout membersContainer;

  @NonNull
  public final LinearLayout messengerBlock;

  @NonNull
  public final LinearLayout messengerData;

  @NonNull
  public final LinearLayout messengerLabels;

  @NonNull
  public final LinearLayout miscBlock;

  @NonNull
  public final LinearLayout miscData;

  @NonNull
  public final LinearLayout miscLabels;

  @NonNull
  public final LinearLayout personalData;

  @NonNull
  public final LinearLayout personalInfoBlock;

  @NonNull
  public final LinearLayout personalLabels;

  @NonNull
  public final LinearLayout phoneBlock;

  @NonNull
  public final LinearLayout phoneData;

  @NonNull
  public final LinearLayout phoneLabels;

  @NonNull
  public final LinearLayout urlBlock;

  @NonNull
  public final LinearLayout urlData;

  @NonNull
  public final LinearLayout urlLabels;

  @NonNull
  public final LinearLayout workBlock;

  @NonNull
  public final LinearLayout workData;

  @NonNull
  public final LinearLayout workLabels;

  /**
   * Private, so only bind builds instances. The parameter order matches the field list and bind's
   * argument list, and both must be kept in step when a view is added or removed.
   */
  private ContactDetailsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addressBlock, @NonNull LinearLayout addressData,
      @NonNull LinearLayout addressLabels, @NonNull SwipeRefreshLayout busyIndicator,
      @NonNull ImageButton composeEmailButton, @NonNull ELRoundedImageView contactPhoto,
      @NonNull AutoResizeTextView displayName, @NonNull LinearLayout emailBlock,
      @NonNull LinearLayout emailData, @NonNull LinearLayout emailLabels,
      @NonNull ContactsTextView groupMembers, @NonNull LinearLayout groupsBlock,
      @NonNull LinearLayout membersBlock, @NonNull LinearLayout membersContainer,
      @NonNull LinearLayout messengerBlock, @NonNull LinearLayout messengerData,
      @NonNull LinearLayout messengerLabels, @NonNull LinearLayout miscBlock,
      @NonNull LinearLayout miscData, @NonNull LinearLayout miscLabels,
      @NonNull LinearLayout personalData, @NonNull LinearLayout personalInfoBlock,
      @NonNull LinearLayout personalLabels, @NonNull LinearLayout phoneBlock,
      @NonNull LinearLayout phoneData, @NonNull LinearLayout phoneLabels,
      @NonNull LinearLayout urlBlock, @NonNull LinearLayout urlData,
      @NonNull LinearLayout urlLabels, @NonNull LinearLayout workBlock,
      @NonNull LinearLayout workData, @NonNull LinearLayout workLabels) {
    // These are plain assignments with no checks; the non-null guarantee comes entirely from bind.
    this.rootView = rootView;
    this.addressBlock = addressBlock;
    this.addressData = addressData;
    this.addressLabels = addressLabels;
    this.busyIndicator = busyIndicator;
    this.composeEmailButton = composeEmailButton;
    this.contactPhoto = contactPhoto;
    this.displayName = displayName;
    this.emailBlock = emailBlock;
    this.emailData = emailData;
    this.emailLabels = emailLabels;
    this.groupMembers = groupMembers;
    this.groupsBlock = groupsBlock;
    this.membersBlock = membersBlock;
    this.membersContainer = membersContainer;
    this.messengerBlock = messengerBlock;
    this.messengerData = messengerData;
    this.messengerLabels = messengerLabels;
    this.miscBlock = miscBlock;
    this.miscData = miscData;
    this.miscLabels = miscLabels;
    this.personalData = personalData;
    this.personalInfoBlock = personalInfoBlock;
    this.personalLabels = personalLabels;
    this.phoneBlock = phoneBlock;
    this.phoneData = phoneData;
    this.phoneLabels = phoneLabels;
    this.urlBlock = urlBlock;
    this.urlData = urlData;
    this.urlLabels = urlLabels;
    this.workBlock = workBlock;
    this.workData = workData;
    this.workLabels = workLabels;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, so bind's cast applies to it.
    // Attaching is done separately by addView, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.contact_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailsActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field declaration order, which is alphabetical by field name. The first null
    // ends the sequence, so views after it are never searched for.
    missingId: {
      // id is set before each lookup so that, on a break, it names the view just searched for;
      // assigning it after the lookup would report the wrong view.
      id = R.id.addressBlock;
      LinearLayout addressBlock = ViewBindings.findChildViewById(rootView, id);
      if (addressBlock == null) {
        break missingId;
      }

      id = R.id.addressData;
      LinearLayout addressData = ViewBindings.findChildViewById(rootView, id);
      if (addressData == null) {
        break missingId;
      }

      id = R.id.addressLabels;
      LinearLayout addressLabels = ViewBindings.findChildViewById(rootView, id);
      if (addressLabels == null) {
        break missingId;
      }

      id = R.id.busy_indicator;
      // findChildViewById is generic, so a view with this id that is not a SwipeRefreshLayout
      // fails here with ClassCastException instead of the missing-view error.
      SwipeRefreshLayout busyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (busyIndicator == null) {
        break missingId;
      }

      id = R.id.composeEmailButton;
      ImageButton composeEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (composeEmailButton == null) {
        break missingId;
      }

      id = R.id.contactPhoto;
      // The same generic cast applies to the custom ui types. A view with this id that is not an
      // ELRoundedImageView throws ClassCastException at this assignment.
      ELRoundedImageView contactPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contactPhoto == null) {
        break missingId;
      }

      id = R.id.displayName;
      AutoResizeTextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.emailBlock;
      LinearLayout emailBlock = ViewBindings.findChildViewById(rootView, id);
      if (emailBlock == null) {
        break missingId;
      }

      id = R.id.emailData;
      LinearLayout emailData = ViewBindings.findChildViewById(rootView, id);
      if (emailData == null) {
        break missingId;
      }

      id = R.id.emailLabels;
      LinearLayout emailLabels = ViewBindings.findChildViewById(rootView, id);
      if (emailLabels == null) {
        break missingId;
      }

      id = R.id.groupMembers;
      // The view with this id must be a ContactsTextView; its lookup is otherwise no different
      // from the LinearLayout ones around it.
      ContactsTextView groupMembers = ViewBindings.findChildViewById(rootView, id);
      if (groupMembers == null) {
        break missingId;
      }

      id = R.id.groupsBlock;
      LinearLayout groupsBlock = ViewBindings.findChildViewById(rootView, id);
      if (groupsBlock == null) {
        break missingId;
      }

      id = R.id.membersBlock;
      LinearLayout membersBlock = ViewBindings.findChildViewById(rootView, id);
      if (membersBlock == null) {
        break missingId;
      }

      id = R.id.membersContainer;
      LinearLayout membersContainer = ViewBindings.findChildViewById(rootView, id);
      if (membersContainer == null) {
        break missingId;
      }

      id = R.id.messengerBlock;
      LinearLayout messengerBlock = ViewBindings.findChildViewById(rootView, id);
      if (messengerBlock == null) {
        break missingId;
      }

      id = R.id.messengerData;
      LinearLayout messengerData = ViewBindings.findChildViewById(rootView, id);
      if (messengerData == null) {
        break missingId;
      }

      id = R.id.messengerLabels;
      LinearLayout messengerLabels = ViewBindings.findChildViewById(rootView, id);
      if (messengerLabels == null) {
        break missingId;
      }

      id = R.id.miscBlock;
      LinearLayout miscBlock = ViewBindings.findChildViewById(rootView, id);
      if (miscBlock == null) {
        break missingId;
      }

      id = R.id.miscData;
      LinearLayout miscData = ViewBindings.findChildViewById(rootView, id);
      if (miscData == null) {
        break missingId;
      }

      id = R.id.miscLabels;
      LinearLayout miscLabels = ViewBindings.findChildViewById(rootView, id);
      if (miscLabels == null) {
        break missingId;
      }

      id = R.id.personalData;
      LinearLayout personalData = ViewBindings.findChildViewById(rootView, id);
      if (personalData == null) {
        break missingId;
      }

      id = R.id.personalInfoBlock;
      LinearLayout personalInfoBlock = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoBlock == null) {
        break missingId;
      }

      id = R.id.personalLabels;
      LinearLayout personalLabels = ViewBindings.findChildViewById(rootView, id);
      if (personalLabels == null) {
        break missingId;
      }

      id = R.id.phoneBlock;
      LinearLayout phoneBlock = ViewBindings.findChildViewById(rootView, id);
      if (phoneBlock == null) {
        break missingId;
      }

      id = R.id.phoneData;
      LinearLayout phoneData = ViewBindings.findChildViewById(rootView, id);
      if (phoneData == null) {
        break missingId;
      }

      id = R.id.phoneLabels;
      LinearLayout phoneLabels = ViewBindings.findChildViewById(rootView, id);
      if (phoneLabels == null) {
        break missingId;
      }

      id = R.id.urlBlock;
      LinearLayout urlBlock = ViewBindings.findChildViewById(rootView, id);
      if (urlBlock == null) {
        break missingId;
      }

      id = R.id.urlData;
      LinearLayout urlData = ViewBindings.findChildViewById(rootView, id);
      if (urlData == null) {
        break missingId;
      }

      id = R.id.urlLabels;
      LinearLayout urlLabels = ViewBindings.findChildViewById(rootView, id);
      if (urlLabels == null) {
        break missingId;
      }

      id = R.id.workBlock;
      LinearLayout workBlock = ViewBindings.findChildViewById(rootView, id);
      if (workBlock == null) {
        break missingId;
      }

      id = R.id.workData;
      LinearLayout workData = ViewBindings.findChildViewById(rootView, id);
      if (workData == null) {
        break missingId;
      }

      // This is the last lookup. If only workLabels is missing, all thirty-one other views were
      // found and are then dropped when the exception is thrown.
      id = R.id.workLabels;
      LinearLayout workLabels = ViewBindings.findChildViewById(rootView, id);
      if (workLabels == null) {
        break missingId;
      }

      // Reached only after all thirty-two lookups return non-null; the cast then requires rootView
      // itself to be a LinearLayout.
      return new ContactDetailsActivityBinding((LinearLayout) rootView, addressBlock, addressData,
          addressLabels, busyIndicator, composeEmailButton, contactPhoto, displayName, emailBlock,
          emailData, emailLabels, groupMembers, groupsBlock, membersBlock, membersContainer,
          messengerBlock, messengerData, messengerLabels, miscBlock, miscData, miscLabels,
          personalData, personalInfoBlock, personalLabels, phoneBlock, phoneData, phoneLabels,
          urlBlock, urlData, urlLabels, workBlock, workData, workLabels);
    }
    // Worked example: if every view through phoneLabels is found but urlBlock is absent, id is
    // R.id.urlBlock here. getResourceName then returns a name ending in id/urlBlock, and the
    // remaining url and work views are never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing name is reported, so once that view is added, the next run can fail
    // on a later id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
