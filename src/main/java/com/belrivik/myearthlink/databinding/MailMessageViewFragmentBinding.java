/*
 * Binds the message detail layout, whose root is an ELSwipeRefreshLayout that is also exposed as
 * detailSpinner. For each of from, to, cc and bcc the binding holds a RelativeLayout group, a
 * TextView and a ContactsTextView field; it also holds subject and date rows, a header group, a
 * showHideButton, an attachment count, text, layout and TableLayout, and a WebView named
 * messageviewDetail. inflate builds the layout and passes the root to bind, which resolves
 * twenty-three children by id before calling the private constructor. The first child absent from
 * the layout aborts binding with a NullPointerException carrying its resource name.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ContactsTextView;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class MailMessageViewFragmentBinding implements ViewBinding {
  @NonNull
  private final ELSwipeRefreshLayout rootView;

  @NonNull
  public final TextView attachmentCount;

  @NonNull
  public final LinearLayout attachmentLayout;

  @NonNull
  public final TableLayout attachmentTable;

  @NonNull
  public final TextView attachmentText;

  /**
   * Typed as the app's ContactsTextView; findChildViewById returns whatever view carries the id,
   * so a layout using a different class there fails with ClassCastException at the assignment in
   * bind.
   */
  @NonNull
  public final ContactsTextView bccField;

  @NonNull
  public final RelativeLayout bccGroup;

  @NonNull
  public final TextView bccText;

  @NonNull
  public final ContactsTextView ccField;

  @NonNull
  public final RelativeLayout ccGroup;

  @NonNull
  public final TextView ccText;

  @NonNull
  public final TextView dateField;

  @NonNull
  public final LinearLayout dateGroup;

  /**
   * Not a separate child: it is the root view, the same object getRoot returns.
   */
  @NonNull
  public final ELSwipeRefreshLayout detailSpinner;

  @NonNull
  public final ContactsTextView fromField;

  @NonNull
  public final RelativeLayout fromGroup;

  @NonNull
  public final TextView fromText;

  @NonNull
  public final LinearLayout headerGroup;

  /**
   * Only a reference is held; what the WebView loads and how it is configured are left to callers.
   */
  @NonNull
  public final WebView messageviewDetail;

  @NonNull
  public final TextView showHideButton;

  @NonNull
  public final TextView subjectField;

  @NonNull
  public final LinearLayout subjectGroup;

  @NonNull
  public final ContactsTextView toField;

  @NonNull
  public final RelativeLayout toGroup;

  @NonNull
  public final TextView toText;

  /**
   * Private, so bind is the only way in, and every one of the twenty-five arguments has already
   * been checked or cast there.
   */
  private MailMessageViewFragmentBinding(@NonNull ELSwipeRefreshLayout rootView,
      @NonNull TextView attachmentCount, @NonNull LinearLayout attachmentLayout,
      @NonNull TableLayout attachmentTable, @NonNull TextView attachmentText,
      @NonNull ContactsTextView bccField, @NonNull RelativeLayout bccGroup,
      @NonNull TextView bccText, @NonNull ContactsTextView ccField,
      @NonNull RelativeLayout ccGroup, @NonNull TextView ccText, @NonNull TextView dateField,
      @NonNull LinearLayout dateGroup, @NonNull ELSwipeRefreshLayout detailSpinner,
      @NonNull ContactsTextView fromField, @NonNull RelativeLayout fromGroup,
      @NonNull TextView fromText, @NonNull LinearLayout headerGroup,
      @NonNull WebView messageviewDetail, @NonNull TextView showHideButton,
      @NonNull TextView subjectField, @NonNull LinearLayout subjectGroup,
      @NonNull ContactsTextView toField, @NonNull RelativeLayout toGroup,
      @NonNull TextView toText) {
    this.rootView = rootView;
    this.attachmentCount = attachmentCount;
    this.attachmentLayout = attachmentLayout;
    this.attachmentTable = attachmentTable;
    this.attachmentText = attachmentText;
    this.bccField = bccField;
    this.bccGroup = bccGroup;
    this.bccText = bccText;
    this.ccField = ccField;
    this.ccGroup = ccGroup;
    this.ccText = ccText;
    this.dateField = dateField;
    this.dateGroup = dateGroup;
    this.detailSpinner = detailSpinner;
    this.fromField = fromField;
    this.fromGroup = fromGroup;
    this.fromText = fromText;
    this.headerGroup = headerGroup;
    this.messageviewDetail = messageviewDetail;
    this.showHideButton = showHideButton;
    this.subjectField = subjectField;
    this.subjectGroup = subjectGroup;
    this.toField = toField;
    this.toGroup = toGroup;
    this.toText = toText;
  }

  @Override
  @NonNull
  public ELSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailMessageViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailMessageViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only for layout params; attaching happens below,
    // so bind sees the same root in both cases.
    View root = inflater.inflate(R.layout.mail_message_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailMessageViewFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing child breaks out here with id still holding its resource. Example: if
    // attachmentCount, attachmentLayout and attachmentTable are found but attachmentText is not,
    // id equals R.id.attachmentText, the message names that id, and no bcc, cc or later views are
    // searched.
    missingId: {
      id = R.id.attachmentCount;
      TextView attachmentCount = ViewBindings.findChildViewById(rootView, id);
      if (attachmentCount == null) {
        break missingId;
      }

      id = R.id.attachmentLayout;
      LinearLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = R.id.attachmentTable;
      TableLayout attachmentTable = ViewBindings.findChildViewById(rootView, id);
      if (attachmentTable == null) {
        break missingId;
      }

      id = R.id.attachmentText;
      TextView attachmentText = ViewBindings.findChildViewById(rootView, id);
      if (attachmentText == null) {
        break missingId;
      }

      id = R.id.bccField;
      ContactsTextView bccField = ViewBindings.findChildViewById(rootView, id);
      if (bccField == null) {
        break missingId;
      }

      id = R.id.bccGroup;
      RelativeLayout bccGroup = ViewBindings.findChildViewById(rootView, id);
      if (bccGroup == null) {
        break missingId;
      }

      id = R.id.bccText;
      TextView bccText = ViewBindings.findChildViewById(rootView, id);
      if (bccText == null) {
        break missingId;
      }

      id = R.id.ccField;
      ContactsTextView ccField = ViewBindings.findChildViewById(rootView, id);
      if (ccField == null) {
        break missingId;
      }

      id = R.id.ccGroup;
      RelativeLayout ccGroup = ViewBindings.findChildViewById(rootView, id);
      if (ccGroup == null) {
        break missingId;
      }

      id = R.id.ccText;
      TextView ccText = ViewBindings.findChildViewById(rootView, id);
      if (ccText == null) {
        break missingId;
      }

      id = R.id.dateField;
      TextView dateField = ViewBindings.findChildViewById(rootView, id);
      if (dateField == null) {
        break missingId;
      }

      id = R.id.dateGroup;
      LinearLayout dateGroup = ViewBindings.findChildViewById(rootView, id);
      if (dateGroup == null) {
        break missingId;
      }

      // The root is reused instead of looked up, so this line cannot trigger the missing-view
      // path; a root of the wrong type throws ClassCastException.
      ELSwipeRefreshLayout detailSpinner = (ELSwipeRefreshLayout) rootView;

      id = R.id.fromField;
      ContactsTextView fromField = ViewBindings.findChildViewById(rootView, id);
      if (fromField == null) {
        break missingId;
      }

      id = R.id.fromGroup;
      RelativeLayout fromGroup = ViewBindings.findChildViewById(rootView, id);
      if (fromGroup == null) {
        break missingId;
      }

      id = R.id.fromText;
      TextView fromText = ViewBindings.findChildViewById(rootView, id);
      if (fromText == null) {
        break missingId;
      }

      id = R.id.headerGroup;
      LinearLayout headerGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerGroup == null) {
        break missingId;
      }

      id = R.id.messageview_detail;
      WebView messageviewDetail = ViewBindings.findChildViewById(rootView, id);
      if (messageviewDetail == null) {
        break missingId;
      }

      id = R.id.showHideButton;
      TextView showHideButton = ViewBindings.findChildViewById(rootView, id);
      if (showHideButton == null) {
        break missingId;
      }

      id = R.id.subjectField;
      TextView subjectField = ViewBindings.findChildViewById(rootView, id);
      if (subjectField == null) {
        break missingId;
      }

      id = R.id.subjectGroup;
      LinearLayout subjectGroup = ViewBindings.findChildViewById(rootView, id);
      if (subjectGroup == null) {
        break missingId;
      }

      id = R.id.toField;
      ContactsTextView toField = ViewBindings.findChildViewById(rootView, id);
      if (toField == null) {
        break missingId;
      }

      id = R.id.toGroup;
      RelativeLayout toGroup = ViewBindings.findChildViewById(rootView, id);
      if (toGroup == null) {
        break missingId;
      }

      id = R.id.toText;
      TextView toText = ViewBindings.findChildViewById(rootView, id);
      if (toText == null) {
        break missingId;
      }

      // Only reachable after every lookup returned non-null; the root is cast again for the first
      // argument and also passed as detailSpinner.
      return new MailMessageViewFragmentBinding((ELSwipeRefreshLayout) rootView, attachmentCount,
          attachmentLayout, attachmentTable, attachmentText, bccField, bccGroup, bccText, ccField,
          ccGroup, ccText, dateField, dateGroup, detailSpinner, fromField, fromGroup, fromText,
          headerGroup, messageviewDetail, showHideButton, subjectField, subjectGroup, toField,
          toGroup, toText);
    }
    // getResourceName renders the id as package:id/entry and throws Resources.NotFoundException if
    // the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
