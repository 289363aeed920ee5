/*
 * Holds typed references to the views of the contact_edit_simple_item layout: a RelativeLayout
 * root with a default radio button, a label, a remove button, a spinner and a text field. Callers
 * get an instance from inflate, which builds the layout and passes its root to bind, or by calling
 * bind on a view already inflated from that layout. bind looks up each child by id and throws
 * NullPointerException naming the first id it cannot find. All references are resolved once and
 * kept in final fields, so the binding stays tied to that one view tree.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ContactEditSimpleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton defaultRadio;

  @NonNull
  public final TextView fieldLabel;

  @NonNull
  public final ImageButton removeButton;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final EditText text;

  private ContactEditSimpleItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton defaultRadio, @NonNull TextView fieldLabel,
      @NonNull ImageButton removeButton, @NonNull Spinner spinner, @NonNull EditText text) {
    this.rootView = rootView;
    this.defaultRadio = defaultRadio;
    this.fieldLabel = fieldLabel;
    this.removeButton = removeButton;
    this.spinner = spinner;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEditSimpleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout params from, so the root's
    // layout_ attributes are ignored until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEditSimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching would make it return the parent
    // instead of the layout root that bind needs; attaching is done by hand below. parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.contact_edit_simple_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEditSimpleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id at the first view not found;
    // if fieldLabel and spinner are both absent, the error names fieldLabel.
    missingId: {
      id = R.id.defaultRadio;
      RadioButton defaultRadio = ViewBindings.findChildViewById(rootView, id);
      if (defaultRadio == null) {
        break missingId;
      }

      id = R.id.fieldLabel;
      TextView fieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (fieldLabel == null) {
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

      id = R.id.text;
      EditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type throws ClassCastException here,
      // even after all five children were found.
      return new ContactEditSimpleItemBinding((RelativeLayout) rootView, defaultRadio, fieldLabel,
          removeButton, spinner, text);
    }
    // getResourceName returns the package:type/entry form, so a missing text field gives a message
    // ending in id/text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
