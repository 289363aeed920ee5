/*
 * Binds the dialog layout whose root is a CardView, exposing three text views and a plain view
 * under final fields. Each inflate overload leads into bind, which looks the four children up in
 * order and throws a NullPointerException naming the first missing id; only when all are found is
 * an instance built.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class TextWithUsDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView txtContinue;

  @NonNull
  public final TextView txtDetails;

  @NonNull
  public final TextView txtLink;

  /**
   * Typed as a plain View, so any widget with this id passes the lookup; the three text fields, by
   * contrast, must be TextView instances.
   */
  @NonNull
  public final View viewLine;

  private TextWithUsDialogBinding(@NonNull CardView rootView, @NonNull TextView txtContinue,
      @NonNull TextView txtDetails, @NonNull TextView txtLink, @NonNull View viewLine) {
    this.rootView = rootView;
    this.txtContinue = txtContinue;
    this.txtDetails = txtDetails;
    this.txtLink = txtLink;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextWithUsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextWithUsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the card itself; a given parent still supplies layout
    // params, and a true attach flag needs that parent to be non-null.
    View root = inflater.inflate(R.layout.text_with_us_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextWithUsDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.txtContinue;
      TextView txtContinue = ViewBindings.findChildViewById(rootView, id);
      if (txtContinue == null) {
        break missingId;
      }

      id = R.id.txtDetails;
      TextView txtDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtDetails == null) {
        break missingId;
      }

      id = R.id.txtLink;
      TextView txtLink = ViewBindings.findChildViewById(rootView, id);
      if (txtLink == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type throws
      // ClassCastException here after all four lookups have succeeded.
      return new TextWithUsDialogBinding((CardView) rootView, txtContinue, txtDetails, txtLink,
          viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
