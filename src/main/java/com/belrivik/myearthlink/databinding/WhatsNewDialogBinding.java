/*
 * Binds the views of the whats_new_dialog layout, whose root is a CardView. inflate builds the
 * tree and hands the root to bind, which finds the button group, positive button, title and web
 * view by id. A binding is returned only when all four are present. Otherwise the
 * NullPointerException names the first absent id in that order, so a layout lacking both title and
 * webView reports title.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * The private constructor is called only from bind, so every public field is set to a found view.
 */
public final class WhatsNewDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout buttonGroup;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webView;

  private WhatsNewDialogBinding(@NonNull CardView rootView, @NonNull ConstraintLayout buttonGroup,
      @NonNull Button positiveButton, @NonNull TextView title, @NonNull WebView webView) {
    this.rootView = rootView;
    this.buttonGroup = buttonGroup;
    this.positiveButton = positiveButton;
    this.title = title;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled separately, so the value returned here is always the CardView
    // root, not parent.
    View root = inflater.inflate(R.layout.whats_new_dialog, parent, false);
    // With attachToParent true and a null parent, addView would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each null check jumps past the return to the shared throw, so only one error path exists for
    // all four lookups.
    missingId: {id
      = R.id.button_group;
      ConstraintLayout buttonGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroup == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type fails here with
      // ClassCastException.
      return new WhatsNewDialogBinding((CardView) rootView, buttonGroup, positiveButton, title,
          webView);
    }
    // id still holds the lookup that failed, so the message names that view, e.g.
    // "com.belrivik.myearthlink:id/webView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
