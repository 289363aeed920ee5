/*
 * Wraps the mail list skeleton loader layout: bind finds five child views by id under a
 * RelativeLayout root and keeps them as plain View fields. The lookups are not cast, so each child
 * may be any View type, and only the root cast can fail on type.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailListSkeletonLoaderBinding implements ViewBinding {
    /**
     * Typed as View, so callers get only View methods unless they cast.
     */
    public final View skeletonCheckbox;
    public final View skeletonDate;
    public final View skeletonSender;
    public final View skeletonSize;
    public final View skeletonSubject;
    private final RelativeLayout rootView;

    private MailListSkeletonLoaderBinding(RelativeLayout rootView, View skeletonCheckbox, View skeletonDate, View skeletonSender, View skeletonSize, View skeletonSubject) {
        this.rootView = rootView;
        this.skeletonCheckbox = skeletonCheckbox;
        this.skeletonDate = skeletonDate;
        this.skeletonSender = skeletonSender;
        this.skeletonSize = skeletonSize;
        this.skeletonSubject = skeletonSubject;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static MailListSkeletonLoaderBinding inflate(LayoutInflater inflater) {
        // With no parent the root is returned detached.
        return inflate(inflater, null, false);
    }

    public static MailListSkeletonLoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only, and addView attaches the root under the
        // flag, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.mail_list_skeleton_loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailListSkeletonLoaderBinding bind(View rootView) {
        // id follows the lookup order checkbox, date, sender, size, subject. So if the date view
        // is missing, the message names skeleton_date even though the checkbox was found.
        int id = R.id.skeleton_checkbox;
        View skeletonCheckbox = ViewBindings.findChildViewById(rootView, R.id.skeleton_checkbox);
        if (skeletonCheckbox != null) {
            id = R.id.skeleton_date;
            View skeletonDate = ViewBindings.findChildViewById(rootView, R.id.skeleton_date);
            if (skeletonDate != null) {
                id = R.id.skeleton_sender;
                View skeletonSender = ViewBindings.findChildViewById(rootView, R.id.skeleton_sender);
                if (skeletonSender != null) {
                    id = R.id.skeleton_size;
                    View skeletonSize = ViewBindings.findChildViewById(rootView, R.id.skeleton_size);
                    if (skeletonSize != null) {
                        id = R.id.skeleton_subject;
                        View skeletonSubject = ViewBindings.findChildViewById(rootView, R.id.skeleton_subject);
                        if (skeletonSubject != null) {
                            // A root that is not a RelativeLayout throws ClassCastException here.
                            return new MailListSkeletonLoaderBinding((RelativeLayout) rootView, skeletonCheckbox, skeletonDate, skeletonSender, skeletonSize, skeletonSubject);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
