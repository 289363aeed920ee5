/*
 * Wraps the mail folder item layout, whose root is a single TextView with no bound children, so
 * bind only checks for null and casts.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

public final class MailFolderItemBinding implements ViewBinding {
    private final TextView rootView;

    private MailFolderItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public TextView getRoot() {
        return this.rootView;
    }

    public static MailFolderItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false and then calling addView applies the parent's layout parameters.
     * The flag set to true with a null parent throws at addView.
     */
    public static MailFolderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.mail_folder_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderItemBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a TextView throws ClassCastException.
        return new MailFolderItemBinding((TextView) rootView);
    }
}
