/*
 * Binds the my_account_activity_edit_profile layout, rooted in a ConstraintLayout, to eight typed
 * children: a back ImageView, a Button, a second ConstraintLayout, a Toolbar and four TextViews.
 * Both inflate overloads lead to bind, which resolves the children one by one in declaration
 * order. bind throws, naming the first child that is absent, and constructs the binding only when
 * all eight are found. References are final, so a binding keeps pointing at the views it was built
 * with.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MyAccountActivityEditProfileBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final Button changePasswordButton;

    @NonNull
    public final ConstraintLayout clToolbar;

    @NonNull
    public final TextView profileEmail;

    @NonNull
    public final TextView profileMailSpace;

    @NonNull
    public final TextView profileName;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which has checked all eight views for null.
     */
    private MyAccountActivityEditProfileBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backBtn, @NonNull Button changePasswordButton,
            @NonNull ConstraintLayout clToolbar, @NonNull TextView profileEmail,
            @NonNull TextView profileMailSpace, @NonNull TextView profileName, @NonNull TextView title,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.changePasswordButton = changePasswordButton;
        this.clToolbar = clToolbar;
        this.profileEmail = profileEmail;
        this.profileMailSpace = profileMailSpace;
        this.profileName = profileName;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets layout params come from it while the
        // returned view stays the layout's own root; addView attaches it only on request.
        View root = inflater.inflate(R.layout.my_account_activity_edit_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountActivityEditProfileBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // Lookup order decides the error message. If profileMailSpace and title are both absent,
        // the break after profileMailSpace leaves id at R.id.profileMailSpace, so only that name
        // appears and title is never searched for.
        missingId: {
            id = R.id.backBtn;
            
            ImageView backBtn = ViewBindings.findChildViewById(rootView, R.id.backBtn);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.changePasswordButton;
            
            Button changePasswordButton = ViewBindings.findChildViewById(rootView, R.id.changePasswordButton);
            if (changePasswordButton == null) {
                break missingId;
            }

            id = R.id.clToolbar;
            
            ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, R.id.clToolbar);
            if (clToolbar == null) {
                break missingId;
            }

            id = R.id.profileEmail;
            
            TextView profileEmail = ViewBindings.findChildViewById(rootView, R.id.profileEmail);
            if (profileEmail == null) {
                break missingId;
            }

            id = R.id.profileMailSpace;
            
            TextView profileMailSpace = ViewBindings.findChildViewById(rootView, R.id.profileMailSpace);
            if (profileMailSpace == null) {
                break missingId;
            }

            id = R.id.profileName;
            
            TextView profileName = ViewBindings.findChildViewById(rootView, R.id.profileName);
            if (profileName == null) {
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

            // Requires a ConstraintLayout root; the cast fails for any other root type.
            return new MyAccountActivityEditProfileBinding((ConstraintLayout) rootView, backBtn,
                    changePasswordButton, clToolbar, profileEmail, profileMailSpace, profileName, title, toolbar);
        }
        // getResourceName yields the package:id/name form. For example, a missing profileName
        // gives "Missing required view with ID: package:id/profileName".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
