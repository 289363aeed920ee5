/*
 * Inflates or binds the hugging_arrow_spinner layout, whose one required child is a TextView, and
 * keeps it with the LinearLayout root. inflate hands the new view to bind, which throws
 * NullPointerException if the text view is absent.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view binding for the hugging arrow spinner layout.
 */
public final class HuggingArrowSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView spinnerText;

  private HuggingArrowSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView spinnerText) {
    this.rootView = rootView;
    this.spinnerText = spinnerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HuggingArrowSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HuggingArrowSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the view is attached in the next step, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.hugging_arrow_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HuggingArrowSpinnerBinding bind(@NonNull View rootView) {
    // With a single lookup, id can only be R.id.spinner_text when the exception message is built.
    int id;
    missingId: {
      id = R.id.spinner_text;
      TextView spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException.
      return new HuggingArrowSpinnerBinding((LinearLayout) rootView, spinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
