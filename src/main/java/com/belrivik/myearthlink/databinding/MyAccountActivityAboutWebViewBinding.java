/*
 * Binds the my_account_activity_about_web_view layout, whose root is a ConstraintLayout, to a back
 * ImageView, another ConstraintLayout, a TextView, a Toolbar and a WebView. Either inflate
 * overload builds the tree and calls bind. bind looks up the five children in a fixed order and
 * throws on the first one missing. The root is kept privately and returned through getRoot, typed
 * as ConstraintLayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MyAccountActivityAboutWebViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backBtn;

    /**
     * Looked up by R.id.clToolbar, separately from rootView, which is the inflated view itself.
     */
    @NonNull
    public final ConstraintLayout clToolbar;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final WebView webView;

    private MyAccountActivityAboutWebViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar, @NonNull TextView title,
            @NonNull Toolbar toolbar, @NonNull WebView webView) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.clToolbar = clToolbar;
        this.title = title;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountActivityAboutWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, leaving the root without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountActivityAboutWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; the root is added to it by the addView below
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_activity_about_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountActivityAboutWebViewBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // webView is checked last, so it is reported only when the four earlier children all
        // exist.
        missingId: {
            id = R.id.backBtn;
            
            ImageView backBtn = ViewBindings.findChildViewById(rootView, R.id.backBtn);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.clToolbar;
            
            ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, R.id.clToolbar);
            if (clToolbar == null) {
                break missingId;
            }

            id = R.id.title;
            
            TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
            if (title == null) {
                break missingId;
            }

            id = R.id.toolbar;
            
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.webView;
            
            WebView webView = ViewBindings.findChildViewById(rootView, R.id.webView);
            if (webView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new MyAccountActivityAboutWebViewBinding((ConstraintLayout) rootView, backBtn, clToolbar,
                    title, toolbar, webView);
        }
        // The integer ID becomes a readable name here. For example, a missing webView gives
        // "Missing required view with ID: package:id/webView".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
