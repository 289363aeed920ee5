/*
 * Binds the main_icon_tab layout, a LinearLayout holding an icon ImageView and a TextView, to
 * typed fields. inflate creates the view tree and passes it to bind. bind checks tabIcon and then
 * tabText and throws if either is absent, so a returned binding always has both.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MainIconTabBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView tabIcon;

    @NonNull
    public final TextView tabText;

    private MainIconTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabIcon,
            @NonNull TextView tabText) {
        this.rootView = rootView;
        this.tabIcon = tabIcon;
        this.tabText = tabText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainIconTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainIconTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against the parent without attaching lets the layout's params be resolved from
        // it; the addView below attaches only when attachToParent is true.
        View root = inflater.inflate(R.layout.main_icon_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainIconTabBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // If both children are missing, only tabIcon is reported, because it is checked first and
        // the break ends the search.
        missingId: {
            id = R.id.tabIcon;
            
            ImageView tabIcon = ViewBindings.findChildViewById(rootView, R.id.tabIcon);
            if (tabIcon == null) {
                break missingId;
            }

            id = R.id.tabText;
            
            TextView tabText = ViewBindings.findChildViewById(rootView, R.id.tabText);
            if (tabText == null) {
                break missingId;
            }

            // Needs the layout root to be a LinearLayout; any other root type fails this cast.
            return new MainIconTabBinding((LinearLayout) rootView, tabIcon, tabText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
