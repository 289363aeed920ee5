/*
 * Binds one mail_compose_attachment_row layout, whose root is a TableRow, to typed fields for two
 * image views and two text views. The root is cast up front and stored twice, as rootView and as
 * attachmentRow, so both names point at one view. bind looks up the four children in order and
 * throws a NullPointerException with the resource name of the first absent one. inflate always
 * ends in bind.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailComposeAttachmentRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  /**
   * Same instance as rootView, not a separate child; it comes from casting the root in bind.
   */
  @NonNull
  public final TableRow attachmentRow;

  @NonNull
  public final ImageView ivDownloadAttachment;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final TextView removeButton;

  @NonNull
  public final TextView tvFilename;

  private MailComposeAttachmentRowBinding(@NonNull TableRow rootView,
      @NonNull TableRow attachmentRow, @NonNull ImageView ivDownloadAttachment,
      @NonNull ImageView ivPreview, @NonNull TextView removeButton, @NonNull TextView tvFilename) {
    this.rootView = rootView;
    this.attachmentRow = attachmentRow;
    this.ivDownloadAttachment = ivDownloadAttachment;
    this.ivPreview = ivPreview;
    this.removeButton = removeButton;
    this.tvFilename = tvFilename;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static MailComposeAttachmentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailComposeAttachmentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_compose_attachment_row, parent, false);
    // Attaching happens only after inflation with attachToParent false, so a true flag with a null
    // parent fails in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailComposeAttachmentRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting first means a root that is not a TableRow throws ClassCastException before any
      // child lookup runs.
      TableRow attachmentRow = (TableRow) rootView;

      id = R.id.ivDownloadAttachment;
      ImageView ivDownloadAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadAttachment == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.removeButton;
      TextView removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.tvFilename;
      TextView tvFilename = ViewBindings.findChildViewById(rootView, id);
      if (tvFilename == null) {
        break missingId;
      }

      // rootView is cast again here and refers to the same object as attachmentRow.
      return new MailComposeAttachmentRowBinding((TableRow) rootView, attachmentRow,
          ivDownloadAttachment, ivPreview, removeButton, tvFilename);
    }
    // id still holds the last ID tried, for example R.id.removeButton when both image views were
    // found but removeButton was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
