/*
 * Wraps the mail filter list title layout in a holder of its views: inflate builds the view tree
 * and passes its root to bind, which finds the three text views and the title group by id and
 * stores them with the root in final fields. Callers reach the views through those fields and the
 * root through getRoot.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailFilterListTitleBinding implements ViewBinding {
    public final TextView filterTitleCount;
    public final TextView filterTitleSubtext;
    public final TextView filterTitleText;
    private final LinearLayout rootView;
    public final LinearLayout titleGroup;

    private MailFilterListTitleBinding(LinearLayout rootView, TextView filterTitleCount, TextView filterTitleSubtext, TextView filterTitleText, LinearLayout titleGroup) {
        this.rootView = rootView;
        this.filterTitleCount = filterTitleCount;
        this.filterTitleSubtext = filterTitleSubtext;
        this.filterTitleText = filterTitleText;
        this.titleGroup = titleGroup;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static MailFilterListTitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MailFilterListTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters for the root here, and attaching is done
        // below. So attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.mail_filter_list_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFilterListTitleBinding bind(View rootView) {
        // id is set before each lookup, so when a lookup returns null the exception below names
        // that view. For example, if filter_title_count is found but filter_title_subtext is
        // missing, id is left at filter_title_subtext.
        int id = R.id.filter_title_count;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.filter_title_count);
        if (textView != null) {
            id = R.id.filter_title_subtext;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.filter_title_subtext);
            if (textView2 != null) {
                id = R.id.filter_title_text;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.filter_title_text);
                if (textView3 != null) {
                    id = R.id.title_group;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.title_group);
                    if (linearLayout != null) {
                        // A root that is not a LinearLayout throws ClassCastException here, not
                        // the missing-view exception.
                        return new MailFilterListTitleBinding((LinearLayout) rootView, textView, textView2, textView3, linearLayout);
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
