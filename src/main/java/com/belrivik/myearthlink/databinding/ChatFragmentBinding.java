/*
 * Binds the chat_fragment layout to its ConstraintLayout root and to the WebView with id chat_web,
 * exposed as chatWeb. Instances come only from bind, which inflate also uses after inflating the
 * layout without attaching it.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ChatFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null once bind returns, since bind throws instead of passing a missing view to the
   * constructor.
   */
  @NonNull
  public final WebView chatWeb;

  private ChatFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull WebView chatWeb) {
    this.rootView = rootView;
    this.chatWeb = chatWeb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind requires; parent,
    // if given, only shapes its layout parameters.
    View root = inflater.inflate(R.layout.chat_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.chat_web;
      WebView chatWeb = ViewBindings.findChildViewById(rootView, id);
      if (chatWeb == null) {
        break missingId;
      }

      return new ChatFragmentBinding((ConstraintLayout) rootView, chatWeb);
    }
    // Reached only when chat_web is missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
