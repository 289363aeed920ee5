/*
 * Wraps the folder edit list item layout: bind finds the folder text and the icon by id under the
 * RelativeLayout root and keeps all three in final fields. It fails at the first missing child.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailFolderEditListItemBinding implements ViewBinding {
    public final TextView folder;
    public final ImageView icon;
    private final RelativeLayout rootView;

    private MailFolderEditListItemBinding(RelativeLayout rootView, TextView folder, ImageView icon) {
        this.rootView = rootView;
        this.folder = folder;
        this.icon = icon;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static MailFolderEditListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MailFolderEditListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached so it gets the parent's layout parameters. addView then
        // attaches it only when asked, and needs a non-null parent.
        View root = inflater.inflate(R.layout.mail_folder_edit_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderEditListItemBinding bind(View rootView) {
        // id tracks the current lookup: if folder is found but icon is not, id holds the icon id
        // when the exception message is built.
        int id = R.id.folder;
        TextView folder = (TextView) ViewBindings.findChildViewById(rootView, R.id.folder);
        if (folder != null) {
            id = R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
            if (icon != null) {
                // Cast of the root to RelativeLayout; another root type throws ClassCastException.
                return new MailFolderEditListItemBinding((RelativeLayout) rootView, folder, icon);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
