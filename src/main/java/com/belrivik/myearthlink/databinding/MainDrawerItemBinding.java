/*
 * Binds the main_drawer_item layout, a RelativeLayout with one ImageView and two TextViews, to
 * typed fields. Callers either inflate a new tree through one of the overloads or wrap an existing
 * view with bind. Either way, bind resolves the three children and throws if any is absent, so a
 * returned binding always holds all three.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MainDrawerItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView extra;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    /**
     * Only bind calls this, after all three lookups have returned a view.
     */
    private MainDrawerItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView extra,
            @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.extra = extra;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainDrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the view with no parent, so the root gets no layout params from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainDrawerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against the parent without attaching lets layout params come from it; the
        // actual attachment happens only through the addView below.
        View root = inflater.inflate(R.layout.main_drawer_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainDrawerItemBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // id is set before each lookup so that, after a break, it names the child that was not
        // found. For example, a missing icon gives "Missing required view with ID:
        // package:id/icon".
        missingId: {
            id = R.id.extra;
            
            TextView extra = ViewBindings.findChildViewById(rootView, R.id.extra);
            if (extra == null) {
                break missingId;
            }

            id = R.id.icon;
            
            ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            
            TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
            if (title == null) {
                break missingId;
            }

            // Requires the layout root to be a RelativeLayout; any other root type fails this
            // cast.
            return new MainDrawerItemBinding((RelativeLayout) rootView, extra, icon, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
