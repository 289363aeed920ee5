/*
 * Wraps the mail fragment layout: inflate builds the tree, and bind finds nine child views by id
 * under an ELSwipeRefreshLayout root. These include the message list, the empty list group, the
 * quota progress bar and total quota text, the sort views, the sync layout and the search button.
 * The root is also stored as progressSpinner, so that field and getRoot give the same object.
 * Binding fails with the name of the first missing view.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class MailFragmentBinding implements ViewBinding {
    public final RelativeLayout emptyList;
    public final ProgressBar mailQuotaProgress;
    public final LinearLayout mailSyncLayout;
    public final ConstraintLayout mbUsedLayout;
    public final ListView messageList;
    /**
     * The root, not a child; bind passes the cast root both here and as rootView.
     */
    public final ELSwipeRefreshLayout progressSpinner;
    public final LinearLayout searchButton;
    public final TextView sortByTv;
    public final ConstraintLayout sortLayout;
    public final TextView totalMailQuota;
    private final ELSwipeRefreshLayout rootView;

    private MailFragmentBinding(ELSwipeRefreshLayout rootView, RelativeLayout emptyList, ProgressBar mailQuotaProgress, LinearLayout mailSyncLayout, ConstraintLayout mbUsedLayout, ListView messageList, ELSwipeRefreshLayout progressSpinner, LinearLayout searchButton, TextView sortByTv, ConstraintLayout sortLayout, TextView totalMailQuota) {
        this.rootView = rootView;
        this.emptyList = emptyList;
        this.mailQuotaProgress = mailQuotaProgress;
        this.mailSyncLayout = mailSyncLayout;
        this.mbUsedLayout = mbUsedLayout;
        this.messageList = messageList;
        this.progressSpinner = progressSpinner;
        this.searchButton = searchButton;
        this.sortByTv = sortByTv;
        this.sortLayout = sortLayout;
        this.totalMailQuota = totalMailQuota;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ELSwipeRefreshLayout getRoot() {
        return this.rootView;
    }

    public static MailFragmentBinding inflate(LayoutInflater inflater) {
        // With no parent the root comes back detached, and the caller must add it.
        return inflate(inflater, null, false);
    }

    public static MailFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated with attach false so it gets the parent's layout parameters.
        // addView below attaches it only when attachToParent is true, and then the parent must not
        // be null.
        View root = inflater.inflate(R.layout.mail_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MailFragmentBinding bind(View rootView) {
        // Lookups run in the order of the fields, and id is set before each one, so the exception
        // names the first missing view. For example, with empty_list, mailQuotaProgress and
        // mail_sync_layout found but mbUsedLayout absent, the chain falls through with id at
        // mbUsedLayout.
        int id = R.id.empty_list;
        RelativeLayout emptyList = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.empty_list);
        if (emptyList != null) {
            id = R.id.mailQuotaProgress;
            ProgressBar mailQuotaProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.mailQuotaProgress);
            if (mailQuotaProgress != null) {
                id = R.id.mail_sync_layout;
                LinearLayout mailSyncLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.mail_sync_layout);
                if (mailSyncLayout != null) {
                    id = R.id.mbUsedLayout;
                    ConstraintLayout mbUsedLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.mbUsedLayout);
                    if (mbUsedLayout != null) {
                        id = R.id.message_list;
                        ListView messageList = (ListView) ViewBindings.findChildViewById(rootView, R.id.message_list);
                        if (messageList != null) {
                            // The root is cast only after message_list is found. A root that is
                            // not an ELSwipeRefreshLayout then throws ClassCastException before
                            // search_button and the rest are looked up.
                            ELSwipeRefreshLayout progressSpinner = (ELSwipeRefreshLayout) rootView;
                            id = R.id.search_button;
                            LinearLayout searchButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.search_button);
                            if (searchButton != null) {
                                id = R.id.sortByTv;
                                TextView sortByTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.sortByTv);
                                if (sortByTv != null) {
                                    id = R.id.sortLayout;
                                    ConstraintLayout sortLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.sortLayout);
                                    if (sortLayout != null) {
                                        id = R.id.totalMailQuota;
                                        TextView totalMailQuota = (TextView) ViewBindings.findChildViewById(rootView, R.id.totalMailQuota);
                                        if (totalMailQuota != null) {
                                            // progressSpinner is passed twice, once as the root
                                            // and once as the progressSpinner field.
                                            return new MailFragmentBinding(progressSpinner, emptyList, mailQuotaProgress, mailSyncLayout, mbUsedLayout, messageList, progressSpinner, searchButton, sortByTv, sortLayout, totalMailQuota);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nine lookups returned null; the id becomes its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
