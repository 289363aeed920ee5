/*
 * Binds the mail_compose_fragment layout, whose root is an ELSwipeRefreshLayout, to twenty-one
 * typed view fields named for To, Cc, Bcc, subject, body and attachments, plus a scroll view and a
 * checkbox. bind resolves twenty of them by ID in a fixed order. It takes the remaining one,
 * progressSpinner, from the root itself, so progressSpinner and rootView are one object. Any
 * missing ID ends the lookup with a NullPointerException naming that ID; otherwise the constructor
 * stores every view once and the fields stay final.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ComposeRichEditor;
import com.belrivik.myearthlink.ui.ContactsCompletionView;
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout;

public final class MailComposeFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the same instance is also published as progressSpinner.
   */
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

  @NonNull
  public final RelativeLayout bccGroup;

  @NonNull
  public final ImageButton buttonBccContacts;

  @NonNull
  public final ImageButton buttonCcContacts;

  @NonNull
  public final ImageButton buttonToContacts;

  @NonNull
  public final ScrollView composeScrollView;

  /**
   * editBcc, editCc and editTo share the ContactsCompletionView type, so if their IDs were swapped
   * in the layout, bind would still succeed and silently assign the views to the wrong fields.
   */
  @NonNull
  public final ContactsCompletionView editBcc;

  @NonNull
  public final ComposeRichEditor editBody;

  @NonNull
  public final ContactsCompletionView editCc;

  @NonNull
  public final MultiAutoCompleteTextView editSubject;

  @NonNull
  public final ContactsCompletionView editTo;

  /**
   * Not a child view: bind fills it by casting the root, so it is identical to the value getRoot()
   * returns.
   */
  @NonNull
  public final ELSwipeRefreshLayout progressSpinner;

  @NonNull
  public final CheckBox saveToSentFolderCb;

  @NonNull
  public final TextView showHideButton;

  @NonNull
  public final TextView textBcc;

  @NonNull
  public final TextView textCc;

  @NonNull
  public final TextView textSubject;

  @NonNull
  public final TextView textTo;

  /**
   * Parameter order must match the argument order in bind's return statement; several neighbours
   * share a type, such as the runs of TextView and ContactsCompletionView, so a mix-up would still
   * compile.
   */
  private MailComposeFragmentBinding(@NonNull ELSwipeRefreshLayout rootView,
      @NonNull TextView attachmentCount, @NonNull LinearLayout attachmentLayout,
      @NonNull TableLayout attachmentTable, @NonNull TextView attachmentText,
      @NonNull RelativeLayout bccGroup, @NonNull ImageButton buttonBccContacts,
      @NonNull ImageButton buttonCcContacts, @NonNull ImageButton buttonToContacts,
      @NonNull ScrollView composeScrollView, @NonNull ContactsCompletionView editBcc,
      @NonNull ComposeRichEditor editBody, @NonNull ContactsCompletionView editCc,
      @NonNull MultiAutoCompleteTextView editSubject, @NonNull ContactsCompletionView editTo,
      @NonNull ELSwipeRefreshLayout progressSpinner, @NonNull CheckBox saveToSentFolderCb,
      @NonNull TextView showHideButton, @NonNull TextView textBcc, @NonNull TextView textCc,
      @NonNull TextView textSubject, @NonNull TextView textTo) {
    this.rootView = rootView;
    this.attachmentCount = attachmentCount;
    this.attachmentLayout = attachmentLayout;
    this.attachmentTable = attachmentTable;
    this.attachmentText = attachmentText;
    this.bccGroup = bccGroup;
    this.buttonBccContacts = buttonBccContacts;
    this.buttonCcContacts = buttonCcContacts;
    this.buttonToContacts = buttonToContacts;
    this.composeScrollView = composeScrollView;
    this.editBcc = editBcc;
    this.editBody = editBody;
    this.editCc = editCc;
    this.editSubject = editSubject;
    this.editTo = editTo;
    this.progressSpinner = progressSpinner;
    this.saveToSentFolderCb = saveToSentFolderCb;
    this.showHideButton = showHideButton;
    this.textBcc = textBcc;
    this.textCc = textCc;
    this.textSubject = textSubject;
    this.textTo = textTo;
  }

  @Override
  @NonNull
  public ELSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailComposeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false); the root is created detached, with no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailComposeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent shape the root's layout params; the view is
    // attached by addView only when requested, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.mail_compose_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailComposeFragmentBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up so the throw after the block can name it.
    int id;
    missingId: {
      // Lookups run in this order, and only the first missing view is reported; for example, a
      // layout lacking both editCc and textTo fails naming editCc.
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

      id = R.id.bccGroup;
      RelativeLayout bccGroup = ViewBindings.findChildViewById(rootView, id);
      if (bccGroup == null) {
        break missingId;
      }

      id = R.id.buttonBccContacts;
      ImageButton buttonBccContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonBccContacts == null) {
        break missingId;
      }

      id = R.id.buttonCcContacts;
      ImageButton buttonCcContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonCcContacts == null) {
        break missingId;
      }

      id = R.id.buttonToContacts;
      ImageButton buttonToContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonToContacts == null) {
        break missingId;
      }

      id = R.id.composeScrollView;
      ScrollView composeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (composeScrollView == null) {
        break missingId;
      }

      id = R.id.editBcc;
      ContactsCompletionView editBcc = ViewBindings.findChildViewById(rootView, id);
      if (editBcc == null) {
        break missingId;
      }

      id = R.id.editBody;
      ComposeRichEditor editBody = ViewBindings.findChildViewById(rootView, id);
      if (editBody == null) {
        break missingId;
      }

      id = R.id.editCc;
      ContactsCompletionView editCc = ViewBindings.findChildViewById(rootView, id);
      if (editCc == null) {
        break missingId;
      }

      id = R.id.editSubject;
      MultiAutoCompleteTextView editSubject = ViewBindings.findChildViewById(rootView, id);
      if (editSubject == null) {
        break missingId;
      }

      id = R.id.editTo;
      ContactsCompletionView editTo = ViewBindings.findChildViewById(rootView, id);
      if (editTo == null) {
        break missingId;
      }

      // This cast comes after fourteen successful lookups, so a root that is not an
      // ELSwipeRefreshLayout throws ClassCastException here rather than a missing-ID error; no
      // null check is needed because rootView is non-null.
      ELSwipeRefreshLayout progressSpinner = (ELSwipeRefreshLayout) rootView;

      id = R.id.saveToSentFolderCb;
      CheckBox saveToSentFolderCb = ViewBindings.findChildViewById(rootView, id);
      if (saveToSentFolderCb == null) {
        break missingId;
      }

      id = R.id.showHideButton;
      TextView showHideButton = ViewBindings.findChildViewById(rootView, id);
      if (showHideButton == null) {
        break missingId;
      }

      id = R.id.textBcc;
      TextView textBcc = ViewBindings.findChildViewById(rootView, id);
      if (textBcc == null) {
        break missingId;
      }

      id = R.id.textCc;
      TextView textCc = ViewBindings.findChildViewById(rootView, id);
      if (textCc == null) {
        break missingId;
      }

      id = R.id.textSubject;
      TextView textSubject = ViewBindings.findChildViewById(rootView, id);
      if (textSubject == null) {
        break missingId;
      }

      id = R.id.textTo;
      TextView textTo = ViewBindings.findChildViewById(rootView, id);
      if (textTo == null) {
        break missingId;
      }

      // rootView and progressSpinner are passed as the same object, cast twice.
      return new MailComposeFragmentBinding((ELSwipeRefreshLayout) rootView, attachmentCount,
          attachmentLayout, attachmentTable, attachmentText, bccGroup, buttonBccContacts,
          buttonCcContacts, buttonToContacts, composeScrollView, editBcc, editBody, editCc,
          editSubject, editTo, progressSpinner, saveToSentFolderCb, showHideButton, textBcc,
          textCc, textSubject, textTo);
    }
    // getResourceName turns the int ID into a full name such as
    // com.belrivik.myearthlink:id/editTo, which is appended after the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
