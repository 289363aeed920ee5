/*
 * Turns one address editing row, rooted in a RelativeLayout, into an object holding typed
 * references to its twelve child views. These are two address lines with their labels, city,
 * state, zip and country fields, a LinearLayout grouping view, a spinner, a default radio button
 * and a remove button. Callers inflate through one of the two inflate methods or pass an existing
 * view to bind. bind checks every id and fails on the first one absent, so a returned instance
 * never holds a null view.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ContactEditAddressItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText address1;

  @NonNull
  public final TextView address1label;

  @NonNull
  public final EditText address2;

  @NonNull
  public final TextView address2label;

  @NonNull
  public final EditText city;

  /**
   * citystate is bound as its own LinearLayout in addition to the city and state fields, so the
   * layout needs the grouping id as well as each field's id.
   */
  @NonNull
  public final LinearLayout citystate;

  @NonNull
  public final EditText country;

  /**
   * The radio button is held per row, and this class does nothing to make it exclusive across
   * rows; any such grouping is up to the caller.
   */
  @NonNull
  public final RadioButton defaultRadio;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final EditText state;

  @NonNull
  public final EditText zip;

  /**
   * The arguments are stored by position, and nine of them are EditText or TextView, so an
   * argument order that differs from the parameter list would compile and bind the wrong views.
   */
  private ContactEditAddressItemBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText address1, @NonNull TextView address1label, @NonNull EditText address2,
      @NonNull TextView address2label, @NonNull EditText city, @NonNull LinearLayout citystate,
      @NonNull EditText country, @NonNull RadioButton defaultRadio,
      @NonNull ImageButton removeButton, @NonNull Spinner spinner, @NonNull EditText state,
      @NonNull EditText zip) {
    this.rootView = rootView;
    this.address1 = address1;
    this.address1label = address1label;
    this.address2 = address2;
    this.address2label = address2label;
    this.city = city;
    this.citystate = citystate;
    this.country = country;
    this.defaultRadio = defaultRadio;
    this.removeButton = removeButton;
    this.spinner = spinner;
    this.state = state;
    this.zip = zip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditAddressItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditAddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row's own RelativeLayout for bind. The parent
    // only supplies layout params, and attaching happens below if requested.
    View root = inflater.inflate(R.layout.contact_edit_address_item, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditAddressItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Lookups follow alphabetical field order, and id is updated before each one. A row missing
    // both city and zip is therefore reported as missing city, the first failing id.
    missingId: {
      id = R.id.address1;
      // The result is cast to EditText at this assignment, so a view with this id but another
      // class throws ClassCastException rather than the missing-view error.
      EditText address1 = ViewBindings.findChildViewById(rootView, id);
      if (address1 == null) {
        break missingId;
      }

      id = R.id.address1label;
      TextView address1label = ViewBindings.findChildViewById(rootView, id);
      if (address1label == null) {
        break missingId;
      }

      id = R.id.address2;
      EditText address2 = ViewBindings.findChildViewById(rootView, id);
      if (address2 == null) {
        break missingId;
      }

      id = R.id.address2label;
      TextView address2label = ViewBindings.findChildViewById(rootView, id);
      if (address2label == null) {
        break missingId;
      }

      id = R.id.city;
      EditText city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.citystate;
      LinearLayout citystate = ViewBindings.findChildViewById(rootView, id);
      if (citystate == null) {
        break missingId;
      }

      id = R.id.country;
      EditText country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.defaultRadio;
      RadioButton defaultRadio = ViewBindings.findChildViewById(rootView, id);
      if (defaultRadio == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.state;
      EditText state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.zip;
      EditText zip = ViewBindings.findChildViewById(rootView, id);
      if (zip == null) {
        break missingId;
      }

      // All twelve views were found. The cast requires the row layout's top element to be a
      // RelativeLayout, or it throws ClassCastException.
      return new ContactEditAddressItemBinding((RelativeLayout) rootView, address1, address1label,
          address2, address2label, city, citystate, country, defaultRadio, removeButton, spinner,
          state, zip);
    }
    // Converts the numeric id into its readable resource name, so the message names the failing id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
