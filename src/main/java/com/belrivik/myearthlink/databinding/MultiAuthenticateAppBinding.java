/*
 * Binds the multi_authenticate_app layout, a LinearLayout root, to twelve typed child views. These
 * are a back ImageView, two Buttons, a ConstraintLayout, a QR ImageView, an EditText, a
 * ProgressBar, a Toolbar and four TextViews. inflate builds the tree and always ends in bind,
 * which resolves the children one after another in a fixed order and throws on the first one that
 * is absent. Every field is final and checked before construction, so code holding a binding can
 * use any of these views without null checks.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MultiAuthenticateAppBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnEnable;

    @NonNull
    public final ConstraintLayout clToolbar;

    @NonNull
    public final ImageView ivQr;

    @NonNull
    public final EditText otpView;

    @NonNull
    public final ProgressBar pbAuthenticator;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView txtKeyCode;

    @NonNull
    public final TextView txtScan;

    @NonNull
    public final TextView txtTitle;

    /**
     * Private; only bind calls it, once every one of the twelve lookups has returned a view.
     */
    private MultiAuthenticateAppBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
            @NonNull Button btnCancel, @NonNull Button btnEnable, @NonNull ConstraintLayout clToolbar,
            @NonNull ImageView ivQr, @NonNull EditText otpView, @NonNull ProgressBar pbAuthenticator,
            @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull TextView txtKeyCode,
            @NonNull TextView txtScan, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.btnCancel = btnCancel;
        this.btnEnable = btnEnable;
        this.clToolbar = clToolbar;
        this.ivQr = ivQr;
        this.otpView = otpView;
        this.pbAuthenticator = pbAuthenticator;
        this.title = title;
        this.toolbar = toolbar;
        this.txtKeyCode = txtKeyCode;
        this.txtScan = txtScan;
        this.txtTitle = txtTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MultiAuthenticateAppBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment, so the root gets no container
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MultiAuthenticateAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only for layout params here. Attachment is a separate addView step,
        // which keeps the returned root the inflated layout itself rather than the parent.
        View root = inflater.inflate(R.layout.multi_authenticate_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultiAuthenticateAppBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // The lookups run in the order the fields are declared, and that order decides what is
        // reported. If btnCancel and txtScan are both absent, the break after btnCancel leaves id
        // at R.id.btnCancel, and txtScan is never searched for.
        missingId: {
            id = R.id.backBtn;
            
            ImageView backBtn = ViewBindings.findChildViewById(rootView, R.id.backBtn);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            
            Button btnCancel = ViewBindings.findChildViewById(rootView, R.id.btnCancel);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnEnable;
            
            Button btnEnable = ViewBindings.findChildViewById(rootView, R.id.btnEnable);
            if (btnEnable == null) {
                break missingId;
            }

            id = R.id.clToolbar;
            
            ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, R.id.clToolbar);
            if (clToolbar == null) {
                break missingId;
            }

            id = R.id.ivQr;
            
            ImageView ivQr = ViewBindings.findChildViewById(rootView, R.id.ivQr);
            if (ivQr == null) {
                break missingId;
            }

            id = R.id.otpView;
            
            EditText otpView = ViewBindings.findChildViewById(rootView, R.id.otpView);
            if (otpView == null) {
                break missingId;
            }

            id = R.id.pbAuthenticator;
            
            ProgressBar pbAuthenticator = ViewBindings.findChildViewById(rootView, R.id.pbAuthenticator);
            if (pbAuthenticator == null) {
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

            id = R.id.txtKeyCode;
            
            TextView txtKeyCode = ViewBindings.findChildViewById(rootView, R.id.txtKeyCode);
            if (txtKeyCode == null) {
                break missingId;
            }

            id = R.id.txtScan;
            
            TextView txtScan = ViewBindings.findChildViewById(rootView, R.id.txtScan);
            if (txtScan == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            
            TextView txtTitle = ViewBindings.findChildViewById(rootView, R.id.txtTitle);
            if (txtTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout; the cast throws otherwise, and only after all
            // twelve lookups have succeeded.
            return new MultiAuthenticateAppBinding((LinearLayout) rootView, backBtn, btnCancel, btnEnable,
                    clToolbar, ivQr, otpView, pbAuthenticator, title, toolbar, txtKeyCode, txtScan, txtTitle);
        }
        // getResourceName gives the ID's full name in package:type/entry form. For example, a
        // missing otpView is reported as "Missing required view with ID: package:id/otpView".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
