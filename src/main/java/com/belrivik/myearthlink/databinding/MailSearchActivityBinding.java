/*
 * Binds the mail search layout, whose SwipeRefreshLayout root is also exposed as refreshSpinner.
 * The fields cover a search EditText, back and cancel ImageButtons, a RadioGroup and four
 * RadioButtons (all, from, subject, to), a ListView for results and a no-results TextView. inflate
 * builds the layout and hands the root to bind, which resolves ten children by id in a fixed order
 * and reuses the root for refreshSpinner. The first child missing from the layout aborts binding
 * with a NullPointerException carrying its resource name, so a constructed binding never holds a
 * null view.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Holds the search screen's views; instances come only from inflate or bind, so every field is
 * non-null.
 */
public final class MailSearchActivityBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RadioButton all;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton cancelSearch;

  @NonNull
  public final RadioButton from;

  @NonNull
  public final TextView noResults;

  /**
   * Same instance as the root returned by getRoot, not a separate child view.
   */
  @NonNull
  public final SwipeRefreshLayout refreshSpinner;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final ListView searchResults;

  @NonNull
  public final RadioGroup searchSelector;

  @NonNull
  public final RadioButton subject;

  @NonNull
  public final RadioButton to;

  /**
   * Private, so instances come only through bind, after every lookup has succeeded.
   */
  private MailSearchActivityBinding(@NonNull SwipeRefreshLayout rootView, @NonNull RadioButton all,
      @NonNull ImageButton backButton, @NonNull ImageButton cancelSearch,
      @NonNull RadioButton from, @NonNull TextView noResults,
      @NonNull SwipeRefreshLayout refreshSpinner, @NonNull EditText searchField,
      @NonNull ListView searchResults, @NonNull RadioGroup searchSelector,
      @NonNull RadioButton subject, @NonNull RadioButton to) {
    this.rootView = rootView;
    this.all = all;
    this.backButton = backButton;
    this.cancelSearch = cancelSearch;
    this.from = from;
    this.noResults = noResults;
    this.refreshSpinner = refreshSpinner;
    this.searchField = searchField;
    this.searchResults = searchResults;
    this.searchSelector = searchSelector;
    this.subject = subject;
    this.to = to;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailSearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailSearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater use parent only for layout params; attaching happens below so bind
    // receives the same root either way.
    View root = inflater.inflate(R.layout.mail_search_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailSearchActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each miss breaks out with id still set to the id being searched. Example: if all,
    // back_button and cancel_search are found but from is not, id equals R.id.from, the exception
    // names it, and no_results and later views are never searched.
    missingId: {
      id = R.id.all;
      RadioButton all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancel_search;
      ImageButton cancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearch == null) {
        break missingId;
      }

      id = R.id.from;
      RadioButton from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      // The root is reused instead of looked up, so it cannot take the missing-view path; a root
      // of another type throws ClassCastException.
      SwipeRefreshLayout refreshSpinner = (SwipeRefreshLayout) rootView;

      id = R.id.search_field;
      EditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.search_results;
      ListView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.searchSelector;
      RadioGroup searchSelector = ViewBindings.findChildViewById(rootView, id);
      if (searchSelector == null) {
        break missingId;
      }

      id = R.id.subject;
      RadioButton subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.to;
      RadioButton to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null; the root appears twice, as rootView
      // and refreshSpinner.
      return new MailSearchActivityBinding((SwipeRefreshLayout) rootView, all, backButton,
          cancelSearch, from, noResults, refreshSpinner, searchField, searchResults,
          searchSelector, subject, to);
    }
    // getResourceName gives text of the form package:id/entry and throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
