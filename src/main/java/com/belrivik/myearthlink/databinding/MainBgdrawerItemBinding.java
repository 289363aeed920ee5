/*
 * Binds the main_bgdrawer_item layout to typed fields: a RelativeLayout root holding two
 * ImageViews and two TextViews. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each child by ID and either builds the binding or throws, naming the first child
 * it could not find. Every field is final and set once in the private constructor, so a binding
 * keeps referring to the views it was built with.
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

public final class MainBgdrawerItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final TextView extra;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    /**
     * Private, so bind is the only way to get an instance; bind has already checked every argument
     * for null.
     */
    private MainBgdrawerItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView background,
            @NonNull TextView extra, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.background = background;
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
    public static MainBgdrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBgdrawerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed with attachToRoot false so the inflater can still build layout
        // params from it while returning the layout's own root. Attaching, when asked for, is done
        // separately by addView.
        View root = inflater.inflate(R.layout.main_bgdrawer_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBgdrawerItemBinding bind(@NonNull View rootView) {
        // Look up each required child in turn; the first missing one is reported by its ID.
        int id;
        // A break jumps past the return below to the throw, with id left on the ID whose lookup
        // just failed.
        missingId: {
            id = R.id.background;
            
            ImageView background = ViewBindings.findChildViewById(rootView, R.id.background);
            if (background == null) {
                break missingId;
            }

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

            // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
            return new MainBgdrawerItemBinding((RelativeLayout) rootView, background, extra, icon, title);
        }
        // getResourceName turns the integer ID into its full package:id/name form. For example, a
        // missing extra view gives "Missing required view with ID: package:id/extra".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
