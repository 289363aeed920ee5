/*
 * Wraps the mail folder drawer item layout: inflate builds the tree and passes its root to bind,
 * which finds the folder text, icon, two bracket texts, message count and message count group by
 * id and keeps them with the LinearLayout root. All six child views are required, and binding
 * stops at the first one missing.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailFolderDrawerItemBinding implements ViewBinding {
    public final TextView folder;
    public final ImageView icon;
    public final TextView leftBracket;
    public final TextView messageCount;
    public final RelativeLayout messageCountGroup;
    public final TextView rightBracket;
    private final LinearLayout rootView;

    private MailFolderDrawerItemBinding(LinearLayout rootView, TextView folder, ImageView icon, TextView leftBracket, TextView messageCount, RelativeLayout messageCountGroup, TextView rightBracket) {
        this.rootView = rootView;
        this.folder = folder;
        this.icon = icon;
        this.leftBracket = leftBracket;
        this.messageCount = messageCount;
        this.messageCountGroup = messageCountGroup;
        this.rightBracket = rightBracket;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static MailFolderDrawerItemBinding inflate(LayoutInflater inflater) {
        // With no parent the root is returned detached, and the caller adds it to a container
        // itself.
        return inflate(inflater, null, false);
    }

    public static MailFolderDrawerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then calling addView lets the root take the parent's
        // layout parameters while attachment stays under the flag. A null parent with the flag
        // true throws at addView.
        View root = inflater.inflate(R.layout.mail_folder_drawer_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFolderDrawerItemBinding bind(View rootView) {
        // The lookups run in a fixed order: folder, icon, left_bracket, message_count,
        // message_count_group, right_bracket. id is updated before each one, so if message_count
        // is absent the chain falls through with id at message_count and the message names it.
        int id = R.id.folder;
        TextView folder = (TextView) ViewBindings.findChildViewById(rootView, R.id.folder);
        if (folder != null) {
            id = R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
            if (icon != null) {
                id = R.id.left_bracket;
                TextView leftBracket = (TextView) ViewBindings.findChildViewById(rootView, R.id.left_bracket);
                if (leftBracket != null) {
                    id = R.id.message_count;
                    TextView messageCount = (TextView) ViewBindings.findChildViewById(rootView, R.id.message_count);
                    if (messageCount != null) {
                        id = R.id.message_count_group;
                        RelativeLayout messageCountGroup = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.message_count_group);
                        if (messageCountGroup != null) {
                            id = R.id.right_bracket;
                            TextView rightBracket = (TextView) ViewBindings.findChildViewById(rootView, R.id.right_bracket);
                            if (rightBracket != null) {
                                // Cast of the root to LinearLayout; any other root type throws
                                // ClassCastException.
                                return new MailFolderDrawerItemBinding((LinearLayout) rootView, folder, icon, leftBracket, messageCount, messageCountGroup, rightBracket);
                            }
                        }
                    }
                }
            }
        }
        // Converts the id of the first missing view to its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
