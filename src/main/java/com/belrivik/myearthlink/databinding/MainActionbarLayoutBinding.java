/*
 * Exposes the action bar's views under a RelativeLayout root, so callers can set titles, show
 * progress and drive select-all, filtering and previous/next navigation without their own id
 * lookups. inflate creates the action bar layout and passes it to bind, and bind can also wrap a
 * layout inflated elsewhere. bind requires every listed id to be present below the root and throws
 * on the first absent one, so all fields are non-null once an instance exists. The same ids and
 * view types appear in MainActivityBinding, which is bound against a different layout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.MultiSpinner;

public final class MainActionbarLayoutBinding implements ViewBinding {
  /**
   * The bound action bar root, returned from getRoot with its RelativeLayout type so callers need
   * no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Select All
   */
  @NonNull
  public final TextView allText;

  /**
   * Move Next/Previous
   */
  @NonNull
  public final RelativeLayout btnNavigation;

  /**
   * Filter Icon
   */
  @NonNull
  public final MultiSpinner filterDropdown;

  /**
   * Move Previous
   */
  @NonNull
  public final ImageView ivBackBtn;

  /**
   * Move Previous
   */
  @NonNull
  public final ImageView ivBackBtn2;

  /**
   * Move Next
   */
  @NonNull
  public final ImageView ivNextBtn;

  /**
   * Move Next
   */
  @NonNull
  public final ImageView ivNextBtn2;

  /**
   * Select All Checkbox
   */
  @NonNull
  public final CheckBox selectAllCheckbox;

  /**
   * Looked up by its own id, separately from selectAllCheckbox and allText, which are each found
   * directly from the root.
   */
  @NonNull
  public final RelativeLayout selectAllGroup;

  /**
   * Action Bar spinner
   */
  @NonNull
  public final ProgressBar smallSpinner;

  /**
   * ActionBar Header Title
   */
  @NonNull
  public final TextView title;

  /**
   * A text view separate from title; both must be present for bind to succeed.
   */
  @NonNull
  public final TextView webViewTitle;

  /**
   * Typed as a plain View, so bind accepts any view class for this id.
   */
  @NonNull
  public final View whitespace;

  private MainActionbarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView allText,
      @NonNull RelativeLayout btnNavigation, @NonNull MultiSpinner filterDropdown,
      @NonNull ImageView ivBackBtn, @NonNull ImageView ivBackBtn2, @NonNull ImageView ivNextBtn,
      @NonNull ImageView ivNextBtn2, @NonNull CheckBox selectAllCheckbox,
      @NonNull RelativeLayout selectAllGroup, @NonNull ProgressBar smallSpinner,
      @NonNull TextView title, @NonNull TextView webViewTitle, @NonNull View whitespace) {
    this.rootView = rootView;
    this.allText = allText;
    this.btnNavigation = btnNavigation;
    this.filterDropdown = filterDropdown;
    this.ivBackBtn = ivBackBtn;
    this.ivBackBtn2 = ivBackBtn2;
    this.ivNextBtn = ivNextBtn;
    this.ivNextBtn2 = ivNextBtn2;
    this.selectAllCheckbox = selectAllCheckbox;
    this.selectAllGroup = selectAllGroup;
    this.smallSpinner = smallSpinner;
    this.title = title;
    this.webViewTitle = webViewTitle;
    this.whitespace = whitespace;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards means the inflater returns
    // the action bar itself, not the parent. Passing true would return the parent, and bind would
    // then cast the wrong view. A null parent with attachToParent true makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.main_actionbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActionbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order and stop at the first miss. If both ivBackBtn and ivNextBtn are
    // absent, the message names ivBackBtn.
    missingId: {
      id = R.id.all_text;
      TextView allText = ViewBindings.findChildViewById(rootView, id);
      if (allText == null) {
        break missingId;
      }

      id = R.id.btnNavigation;
      RelativeLayout btnNavigation = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigation == null) {
        break missingId;
      }

      id = R.id.filter_dropdown;
      MultiSpinner filterDropdown = ViewBindings.findChildViewById(rootView, id);
      if (filterDropdown == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.ivBackBtn2;
      ImageView ivBackBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn2 == null) {
        break missingId;
      }

      id = R.id.ivNextBtn;
      ImageView ivNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivNextBtn == null) {
        break missingId;
      }

      id = R.id.ivNextBtn2;
      ImageView ivNextBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (ivNextBtn2 == null) {
        break missingId;
      }

      id = R.id.select_all_checkbox;
      CheckBox selectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.select_all_group;
      RelativeLayout selectAllGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectAllGroup == null) {
        break missingId;
      }

      id = R.id.small_spinner;
      ProgressBar smallSpinner = ViewBindings.findChildViewById(rootView, id);
      if (smallSpinner == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webViewTitle;
      TextView webViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webViewTitle == null) {
        break missingId;
      }

      id = R.id.whitespace;
      // Any view type passes this lookup because the variable is a plain View; only an absent view
      // fails.
      View whitespace = ViewBindings.findChildViewById(rootView, id);
      if (whitespace == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // lookups have already succeeded.
      return new MainActionbarLayoutBinding((RelativeLayout) rootView, allText, btnNavigation,
          filterDropdown, ivBackBtn, ivBackBtn2, ivNextBtn, ivNextBtn2, selectAllCheckbox,
          selectAllGroup, smallSpinner, title, webViewTitle, whitespace);
    }
    // Reached only through a break, when id holds the missing view's id. getResourceName then
    // yields a name such as com.belrivik.myearthlink:id/title for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
