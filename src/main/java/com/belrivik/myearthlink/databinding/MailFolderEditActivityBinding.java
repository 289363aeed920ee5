/*
 * Wraps the folder edit activity layout, whose only bound view is its root FrameLayout; that view
 * serves both as the root and as the folder fragment container.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

public final class MailFolderEditActivityBinding implements ViewBinding {
    /**
     * The same object as rootView, since bind passes the root for both.
     */
    public final FrameLayout folderFragmentContainer;
    private final FrameLayout rootView;

    private MailFolderEditActivityBinding(FrameLayout rootView, FrameLayout folderFragmentContainer) {
        this.rootView = rootView;
        this.folderFragmentContainer = folderFragmentContainer;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static MailFolderEditActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MailFolderEditActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.mail_folder_edit_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderEditActivityBinding bind(View rootView) {
        // No child is searched here, so this null check is the only guard. A root of another type
        // throws ClassCastException on the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        FrameLayout frameLayout = (FrameLayout) rootView;
        return new MailFolderEditActivityBinding(frameLayout, frameLayout);
    }
}
