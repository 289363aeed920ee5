/*
 * Binds the my_account_activity_about layout, a LinearLayout root, to a back ImageView, a
 * ConstraintLayout, a ListView, a TextView and a Toolbar. inflate produces the tree and hands it
 * to bind, which resolves the five children in order. bind returns a binding only when all five
 * are present; otherwise it throws with the resource name of the first missing one.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MyAccountActivityAboutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final ConstraintLayout clToolbar;

    @NonNull
    public final ListView listView;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Stores the references as given; bind has already ensured that none is null.
     */
    private MyAccountActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
            @NonNull ConstraintLayout clToolbar, @NonNull ListView listView, @NonNull TextView title,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.clToolbar = clToolbar;
        this.listView = listView;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and without a parent, so no container layout params are applied to the
        // root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the root's layout params can be built from it; attachment
        // happens below and only when attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountActivityAboutBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // id tracks the ID being searched for, and a failed lookup breaks past the return. A
        // layout lacking listView, for example, leaves id equal to R.id.listView, so the message
        // ends in id/listView.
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

            id = R.id.listView;
            
            ListView listView = ViewBindings.findChildViewById(rootView, R.id.listView);
            if (listView == null) {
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

            // The layout root must be a LinearLayout for this cast to succeed.
            return new MyAccountActivityAboutBinding((LinearLayout) rootView, backBtn, clToolbar, listView, title,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here rather than returning null keeps the method's @NonNull return contract.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
