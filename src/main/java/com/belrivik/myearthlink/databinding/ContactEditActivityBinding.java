/*
 * Turns the contact editing screen's LinearLayout root into an object holding typed references to
 * 39 child views. These include add buttons, per-category containers, name and detail fields, date
 * buttons with their fields, photo views, a spinner and a SwipeRefreshLayout. Callers use inflate,
 * which ends in bind, or call bind on a view they inflated themselves. bind looks up each id in
 * alphabetical order of the field names and either returns a fully populated instance or throws,
 * naming the first id it could not find. Contact and group views are all required, so one layout
 * must contain both sets; bind does not look at visibility.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ContactsTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class ContactEditActivityBinding implements ViewBinding {
  /**
   * The root is held privately and exposed only through getRoot, typed as LinearLayout so callers
   * can use it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The add…Button fields are typed as TextView. A layout that declares a TextView subclass under
   * these ids still binds, but any other view class fails with ClassCastException in bind.
   */
  @NonNull
  public final TextView addAddressButton;

  @NonNull
  public final TextView addContactsButton;

  @NonNull
  public final TextView addEmailButton;

  @NonNull
  public final TextView addMessengerButton;

  @NonNull
  public final TextView addPhoneButton;

  @NonNull
  public final TextView addURLButton;

  /**
   * Containers are bound only as LinearLayouts and their children are not looked up here, so rows
   * a caller adds or removes later do not affect binding.
   */
  @NonNull
  public final LinearLayout addressContainer;

  /**
   * Each date has an ImageButton and an EditText that are bound and checked separately; bind fails
   * if either one is missing.
   */
  @NonNull
  public final ImageButton anniversaryButton;

  @NonNull
  public final EditText anniversaryField;

  @NonNull
  public final ImageButton birthdayButton;

  @NonNull
  public final EditText birthdayField;

  /**
   * The field is named busyIndicator, but the lookup in bind uses the id busy_indicator, so
   * renaming that id in the layout means changing the lookup, not this field.
   */
  @NonNull
  public final SwipeRefreshLayout busyIndicator;

  @NonNull
  public final EditText companyField;

  /**
   * contactData and groupData are both required, so the layout has to contain both sections even
   * if only one is shown at a time.
   */
  @NonNull
  public final LinearLayout contactData;

  /**
   * Typed as ELRoundedImageView, as is groupPhoto. The layout must declare that class or a
   * subclass under this id for the assignment in bind to succeed.
   */
  @NonNull
  public final ELRoundedImageView contactPhoto;

  @NonNull
  public final LinearLayout contactPhotoWrapper;

  @NonNull
  public final LinearLayout contactsContainer;

  @NonNull
  public final EditText departmentField;

  @NonNull
  public final EditText displayNameField;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final EditText familyField;

  @NonNull
  public final EditText firstNameField;

  @NonNull
  public final LinearLayout groupData;

  /**
   * Typed as ContactsTextView. As with every field here, the class declared in the layout must be
   * assignable to this type.
   */
  @NonNull
  public final ContactsTextView groupMembers;

  @NonNull
  public final TextView groupMembershipButton;

  @NonNull
  public final EditText groupNameField;

  @NonNull
  public final ELRoundedImageView groupPhoto;

  @NonNull
  public final EditText jobTitleField;

  @NonNull
  public final EditText lastNameField;

  @NonNull
  public final LinearLayout messengerContainer;

  @NonNull
  public final EditText middleNameField;

  @NonNull
  public final EditText nickNameField;

  @NonNull
  public final EditText notesField;

  @NonNull
  public final LinearLayout phoneContainer;

  /**
   * Only the reference is held; this class sets no adapter or selection on the Spinner.
   */
  @NonNull
  public final Spinner prefixSpinner;

  @NonNull
  public final TextView pressToChange;

  /**
   * profileContainer is the only RelativeLayout among the fields, and bind checks its type the
   * same way as the others.
   */
  @NonNull
  public final RelativeLayout profileContainer;

  @NonNull
  public final EditText spouseField;

  @NonNull
  public final LinearLayout urlContainer;

  /**
   * The constructor is private, so instances come only from bind after every view has been found.
   * It stores the arguments by position. Many parameters share a type, such as the EditText
   * fields, so swapping two arguments would still compile and silently bind the wrong views.
   */
  private ContactEditActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addAddressButton, @NonNull TextView addContactsButton,
      @NonNull TextView addEmailButton, @NonNull TextView addMessengerButton,
      @NonNull TextView addPhoneButton, @NonNull TextView addURLButton,
      @NonNull LinearLayout addressContainer, @NonNull ImageButton anniversaryButton,
      @NonNull EditText anniversaryField, @NonNull ImageButton birthdayButton,
      @NonNull EditText birthdayField, @NonNull SwipeRefreshLayout busyIndicator,
      @NonNull EditText companyField, @NonNull LinearLayout contactData,
      @NonNull ELRoundedImageView contactPhoto, @NonNull LinearLayout contactPhotoWrapper,
      @NonNull LinearLayout contactsContainer, @NonNull EditText departmentField,
      @NonNull EditText displayNameField, @NonNull LinearLayout emailContainer,
      @NonNull EditText familyField, @NonNull EditText firstNameField,
      @NonNull LinearLayout groupData, @NonNull ContactsTextView groupMembers,
      @NonNull TextView groupMembershipButton, @NonNull EditText groupNameField,
      @NonNull ELRoundedImageView groupPhoto, @NonNull EditText jobTitleField,
      @NonNull EditText lastNameField, @NonNull LinearLayout messengerContainer,
      @NonNull EditText middleNameField, @NonNull EditText nickNameField,
      @NonNull EditText notesField, @NonNull LinearLayout phoneContainer,
      @NonNull Spinner prefixSpinner, @NonNull TextView pressToChange,
      @NonNull RelativeLayout profileContainer, @NonNull EditText spouseField,
      @NonNull LinearLayout urlContainer) {
    this.rootView = rootView;
    this.addAddressButton = addAddressButton;
    this.addContactsButton = addContactsButton;
    this.addEmailButton = addEmailButton;
    this.addMessengerButton = addMessengerButton;
    this.addPhoneButton = addPhoneButton;
    this.addURLButton = addURLButton;
    this.addressContainer = addressContainer;
    this.anniversaryButton = anniversaryButton;
    this.anniversaryField = anniversaryField;
    this.birthdayButton = birthdayButton;
    this.birthdayField = birthdayField;
    this.busyIndicator = busyIndicator;
    this.companyField = companyField;
    this.contactData = contactData;
    this.contactPhoto = contactPhoto;
    this.contactPhotoWrapper = contactPhotoWrapper;
    this.contactsContainer = contactsContainer;
    this.departmentField = departmentField;
    this.displayNameField = displayNameField;
    this.emailContainer = emailContainer;
    this.familyField = familyField;
    this.firstNameField = firstNameField;
    this.groupData = groupData;
    this.groupMembers = groupMembers;
    this.groupMembershipButton = groupMembershipButton;
    this.groupNameField = groupNameField;
    this.groupPhoto = groupPhoto;
    this.jobTitleField = jobTitleField;
    this.lastNameField = lastNameField;
    this.messengerContainer = messengerContainer;
    this.middleNameField = middleNameField;
    this.nickNameField = nickNameField;
    this.notesField = notesField;
    this.phoneContainer = phoneContainer;
    this.prefixSpinner = prefixSpinner;
    this.pressToChange = pressToChange;
    this.profileContainer = profileContainer;
    this.spouseField = spouseField;
    this.urlContainer = urlContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until whoever receives it
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that the inflater returns the layout's own root for bind. The
    // parent is used only to build that root's layout params.
    View root = inflater.inflate(R.layout.contact_edit_activity, parent, false);
    // A true attachToParent with a null parent ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditActivityBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming exactly the view
    // that failed. The block can only be left by a break or by the return at its end, so the code
    // after it runs only on failure.
    missingId: {
      id = R.id.addAddressButton;
      // The lookup searches below rootView. Its result is cast to the declared type at this
      // assignment, so a view that has this id but an unrelated class throws ClassCastException
      // instead of reaching the missing-view message.
      TextView addAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (addAddressButton == null) {
        break missingId;
      }

      id = R.id.addContactsButton;
      TextView addContactsButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactsButton == null) {
        break missingId;
      }

      id = R.id.addEmailButton;
      TextView addEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (addEmailButton == null) {
        break missingId;
      }

      id = R.id.addMessengerButton;
      TextView addMessengerButton = ViewBindings.findChildViewById(rootView, id);
      if (addMessengerButton == null) {
        break missingId;
      }

      id = R.id.addPhoneButton;
      TextView addPhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneButton == null) {
        break missingId;
      }

      id = R.id.addURLButton;
      TextView addURLButton = ViewBindings.findChildViewById(rootView, id);
      if (addURLButton == null) {
        break missingId;
      }

      id = R.id.addressContainer;
      LinearLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressContainer == null) {
        break missingId;
      }

      id = R.id.anniversaryButton;
      ImageButton anniversaryButton = ViewBindings.findChildViewById(rootView, id);
      if (anniversaryButton == null) {
        break missingId;
      }

      id = R.id.anniversaryField;
      EditText anniversaryField = ViewBindings.findChildViewById(rootView, id);
      if (anniversaryField == null) {
        break missingId;
      }

      id = R.id.birthdayButton;
      ImageButton birthdayButton = ViewBindings.findChildViewById(rootView, id);
      if (birthdayButton == null) {
        break missingId;
      }

      id = R.id.birthdayField;
      EditText birthdayField = ViewBindings.findChildViewById(rootView, id);
      if (birthdayField == null) {
        break missingId;
      }

      // This is the only lookup here whose resource id differs in spelling from its field name.
      id = R.id.busy_indicator;
      SwipeRefreshLayout busyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (busyIndicator == null) {
        break missingId;
      }

      id = R.id.companyField;
      EditText companyField = ViewBindings.findChildViewById(rootView, id);
      if (companyField == null) {
        break missingId;
      }

      id = R.id.contactData;
      LinearLayout contactData = ViewBindings.findChildViewById(rootView, id);
      if (contactData == null) {
        break missingId;
      }

      id = R.id.contactPhoto;
      ELRoundedImageView contactPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contactPhoto == null) {
        break missingId;
      }

      id = R.id.contactPhotoWrapper;
      LinearLayout contactPhotoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoWrapper == null) {
        break missingId;
      }

      id = R.id.contactsContainer;
      LinearLayout contactsContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactsContainer == null) {
        break missingId;
      }

      id = R.id.departmentField;
      EditText departmentField = ViewBindings.findChildViewById(rootView, id);
      if (departmentField == null) {
        break missingId;
      }

      id = R.id.displayNameField;
      EditText displayNameField = ViewBindings.findChildViewById(rootView, id);
      if (displayNameField == null) {
        break missingId;
      }

      id = R.id.emailContainer;
      LinearLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.familyField;
      EditText familyField = ViewBindings.findChildViewById(rootView, id);
      if (familyField == null) {
        break missingId;
      }

      id = R.id.firstNameField;
      EditText firstNameField = ViewBindings.findChildViewById(rootView, id);
      if (firstNameField == null) {
        break missingId;
      }

      id = R.id.groupData;
      LinearLayout groupData = ViewBindings.findChildViewById(rootView, id);
      if (groupData == null) {
        break missingId;
      }

      // The group views are looked up in the same pass as the contact views. A layout holding only
      // one of the two sections fails at the first missing id, in alphabetical order.
      id = R.id.groupMembers;
      ContactsTextView groupMembers = ViewBindings.findChildViewById(rootView, id);
      if (groupMembers == null) {
        break missingId;
      }

      id = R.id.groupMembershipButton;
      TextView groupMembershipButton = ViewBindings.findChildViewById(rootView, id);
      if (groupMembershipButton == null) {
        break missingId;
      }

      id = R.id.groupNameField;
      EditText groupNameField = ViewBindings.findChildViewById(rootView, id);
      if (groupNameField == null) {
        break missingId;
      }

      id = R.id.groupPhoto;
      ELRoundedImageView groupPhoto = ViewBindings.findChildViewById(rootView, id);
      if (groupPhoto == null) {
        break missingId;
      }

      id = R.id.jobTitleField;
      EditText jobTitleField = ViewBindings.findChildViewById(rootView, id);
      if (jobTitleField == null) {
        break missingId;
      }

      id = R.id.lastNameField;
      EditText lastNameField = ViewBindings.findChildViewById(rootView, id);
      if (lastNameField == null) {
        break missingId;
      }

      id = R.id.messengerContainer;
      LinearLayout messengerContainer = ViewBindings.findChildViewById(rootView, id);
      if (messengerContainer == null) {
        break missingId;
      }

      id = R.id.middleNameField;
      EditText middleNameField = ViewBindings.findChildViewById(rootView, id);
      if (middleNameField == null) {
        break missingId;
      }

      id = R.id.nickNameField;
      EditText nickNameField = ViewBindings.findChildViewById(rootView, id);
      if (nickNameField == null) {
        break missingId;
      }

      id = R.id.notesField;
      EditText notesField = ViewBindings.findChildViewById(rootView, id);
      if (notesField == null) {
        break missingId;
      }

      id = R.id.phoneContainer;
      LinearLayout phoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneContainer == null) {
        break missingId;
      }

      id = R.id.prefixSpinner;
      Spinner prefixSpinner = ViewBindings.findChildViewById(rootView, id);
      if (prefixSpinner == null) {
        break missingId;
      }

      id = R.id.pressToChange;
      TextView pressToChange = ViewBindings.findChildViewById(rootView, id);
      if (pressToChange == null) {
        break missingId;
      }

      id = R.id.profileContainer;
      RelativeLayout profileContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileContainer == null) {
        break missingId;
      }

      id = R.id.spouseField;
      EditText spouseField = ViewBindings.findChildViewById(rootView, id);
      if (spouseField == null) {
        break missingId;
      }

      id = R.id.urlContainer;
      LinearLayout urlContainer = ViewBindings.findChildViewById(rootView, id);
      if (urlContainer == null) {
        break missingId;
      }

      // By this point all 39 views have been found. The root cast requires the layout's top
      // element to be a LinearLayout, or it throws ClassCastException.
      return new ContactEditActivityBinding((LinearLayout) rootView, addAddressButton,
          addContactsButton, addEmailButton, addMessengerButton, addPhoneButton, addURLButton,
          addressContainer, anniversaryButton, anniversaryField, birthdayButton, birthdayField,
          busyIndicator, companyField, contactData, contactPhoto, contactPhotoWrapper,
          contactsContainer, departmentField, displayNameField, emailContainer, familyField,
          firstNameField, groupData, groupMembers, groupMembershipButton, groupNameField, groupPhoto,
          jobTitleField, lastNameField, messengerContainer, middleNameField, nickNameField,
          notesField, phoneContainer, prefixSpinner, pressToChange, profileContainer, spouseField,
          urlContainer);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry. For example,
    // a missing notesField gives a message ending in id/notesField.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is named, so after adding one view to the layout, the next run may
    // report another.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
