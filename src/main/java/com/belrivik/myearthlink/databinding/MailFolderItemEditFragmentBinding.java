/*
 * Wraps the folder item edit fragment layout: bind finds the delete text, the folder name and
 * parent folder edit fields, and the location header under an ELSwipeRefreshLayout root. The root
 * itself is also exposed as folderEditSpinner, so that field and getRoot return the same object.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeEditText;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class MailFolderItemEditFragmentBinding implements ViewBinding {
    public final TextView deleteFolder;
    /**
     * Holds the root, not a child; bind passes the same cast root for both this field and
     * rootView.
     */
    public final ELSwipeRefreshLayout folderEditSpinner;
    public final AutoResizeEditText folderName;
    public final TextView locationHeader;
    public final AutoResizeEditText parentFolder;
    private final ELSwipeRefreshLayout rootView;

    private MailFolderItemEditFragmentBinding(ELSwipeRefreshLayout rootView, TextView deleteFolder, ELSwipeRefreshLayout folderEditSpinner, AutoResizeEditText folderName, TextView locationHeader, AutoResizeEditText parentFolder) {
        this.rootView = rootView;
        this.deleteFolder = deleteFolder;
        this.folderEditSpinner = folderEditSpinner;
        this.folderName = folderName;
        this.locationHeader = locationHeader;
        this.parentFolder = parentFolder;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ELSwipeRefreshLayout getRoot() {
        return this.rootView;
    }

    public static MailFolderItemEditFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MailFolderItemEditFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent gives the root its layout parameters, and attachment happens only through
        // addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.mail_folder_item_edit_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderItemEditFragmentBinding bind(View rootView) {
        // id tracks each lookup in the order delete_folder, folder_name, location_header,
        // parent_folder, so the message names the first one missing. For example, it names
        // folder_name when delete_folder was found but folder_name was not.
        int id = R.id.delete_folder;
        TextView deleteFolder = (TextView) ViewBindings.findChildViewById(rootView, R.id.delete_folder);
        if (deleteFolder != null) {
            // The root is cast once delete_folder is found and before the other lookups. So a root
            // of another type throws ClassCastException even if later views are missing.
            ELSwipeRefreshLayout folderEditSpinner = (ELSwipeRefreshLayout) rootView;
            id = R.id.folder_name;
            AutoResizeEditText folderName = (AutoResizeEditText) ViewBindings.findChildViewById(rootView, R.id.folder_name);
            if (folderName != null) {
                id = R.id.location_header;
                TextView locationHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.location_header);
                if (locationHeader != null) {
                    id = R.id.parent_folder;
                    AutoResizeEditText parentFolder = (AutoResizeEditText) ViewBindings.findChildViewById(rootView, R.id.parent_folder);
                    if (parentFolder != null) {
                        return new MailFolderItemEditFragmentBinding(folderEditSpinner, deleteFolder, folderEditSpinner, folderName, locationHeader, parentFolder);
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
