/*
 * Binds the my_account_activity_edit_profile_web_view layout, whose root is a SwipeRefreshLayout
 * containing a WebView. Only the WebView is searched for by ID. The swipe layout field is the root
 * itself, so detailProgressSpinner and getRoot return the same object.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MyAccountActivityEditProfileWebViewBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final SwipeRefreshLayout detailProgressSpinner;

    @NonNull
    public final WebView webView;

    private MyAccountActivityEditProfileWebViewBinding(@NonNull SwipeRefreshLayout rootView,
            @NonNull SwipeRefreshLayout detailProgressSpinner, @NonNull WebView webView) {
        this.rootView = rootView;
        this.detailProgressSpinner = detailProgressSpinner;
        this.webView = webView;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountActivityEditProfileWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountActivityEditProfileWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params only; attachment is done by addView below when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_activity_edit_profile_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountActivityEditProfileWebViewBinding bind(@NonNull View rootView) {
        // The root itself serves as detailProgressSpinner, so this cast is the only check for it.
        // A root of any other type throws ClassCastException before the WebView lookup.
        SwipeRefreshLayout detailProgressSpinner = (SwipeRefreshLayout) rootView;

        // With a single child to check, no labeled block is needed; the same id is used for the
        // lookup and for the error message.
        int id = R.id.webView;
        WebView webView = ViewBindings.findChildViewById(rootView, id);
        if (webView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView and detailProgressSpinner are the same reference, cast twice.
        return new MyAccountActivityEditProfileWebViewBinding((SwipeRefreshLayout) rootView, detailProgressSpinner,
                webView);
    }
}
