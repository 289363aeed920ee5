/*
 * Inflates or binds the ma_add_profile_activity layout, whose root is a ScrollView, and holds its
 * six required children: a Button, a TextView, a Spinner and three EditTexts. Creation runs
 * through inflate and then bind. bind checks the views in declaration order and throws on the
 * first one absent, so code holding a binding can use every field without null checks.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view binding for the Add Profile screen. Use to access the text fields, the dropdown Spinner,
 * and the action Button.
 */
public final class MaAddProfileActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button addProfileButton;

  @NonNull
  public final TextView atSign;

  @NonNull
  public final Spinner domainDropdown;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final EditText username;

  /**
   * Private; bind is its only caller and passes views already checked as non-null.
   */
  private MaAddProfileActivityBinding(@NonNull ScrollView rootView,
      @NonNull Button addProfileButton, @NonNull TextView atSign, @NonNull Spinner domainDropdown,
      @NonNull EditText firstName, @NonNull EditText lastName, @NonNull EditText username) {
    this.rootView = rootView;
    this.addProfileButton = addProfileButton;
    this.atSign = atSign;
    this.domainDropdown = domainDropdown;
    this.firstName = firstName;
    this.lastName = lastName;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MaAddProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaAddProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout parameters while the root stays detached; when attachToParent is true
    // the next step adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.ma_add_profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaAddProfileActivityBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so it records which id was being sought when a lookup
    // returned null.
    int id;
    // Order is add_profile_button, atSign, domain_dropdown, first_name, last_name, username; a
    // missing view stops the search there and the later ones are never looked up.
    missingId: {
      id = R.id.add_profile_button;
      Button addProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (addProfileButton == null) {
        break missingId;
      }

      id = R.id.atSign;
      TextView atSign = ViewBindings.findChildViewById(rootView, id);
      if (atSign == null) {
        break missingId;
      }

      id = R.id.domain_dropdown;
      Spinner domainDropdown = ViewBindings.findChildViewById(rootView, id);
      if (domainDropdown == null) {
        break missingId;
      }

      id = R.id.first_name;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.last_name;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // If the root is not a ScrollView, this cast throws ClassCastException.
      return new MaAddProfileActivityBinding((ScrollView) rootView, addProfileButton, atSign,
          domainDropdown, firstName, lastName, username);
    }
    // For example, if username alone is missing, id is R.id.username and the message reports that
    // resource name; if several are missing, only the earliest in the order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
