/*
 * Wraps the folder edit list fragment layout: inflate builds it, and bind finds the folder edit
 * ListView under the RelativeLayout root, failing if it is absent.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailFolderEditListFragmentBinding implements ViewBinding {
    public final ListView folderEditList;
    private final RelativeLayout rootView;

    private MailFolderEditListFragmentBinding(RelativeLayout rootView, ListView folderEditList) {
        this.rootView = rootView;
        this.folderEditList = folderEditList;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static MailFolderEditListFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MailFolderEditListFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters, and attaching happens below under the
        // flag. So the flag set to true needs a non-null parent.
        View root = inflater.inflate(R.layout.mail_folder_edit_list_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderEditListFragmentBinding bind(View rootView) {
        // Only one view is required, so no running id is kept, and this lookup's own id goes
        // straight into the message.
        ListView folderEditList = (ListView) ViewBindings.findChildViewById(rootView, R.id.folder_edit_list);
        if (folderEditList == null) {
            String missingId = rootView.getResources().getResourceName(R.id.folder_edit_list);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a RelativeLayout, or the cast throws ClassCastException.
        return new MailFolderEditListFragmentBinding((RelativeLayout) rootView, folderEditList);
    }
}
