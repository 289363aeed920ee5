/*
 * Inflates or binds the ma_delete_profile_activity layout and keeps its ConstraintLayout root with
 * eleven required views. They include toolbar parts, five bullet TextViews, a further TextView and
 * a Button. Both inflate overloads end in bind, which looks the views up in declaration order and
 * stops at the first one missing. Either every field is filled or no binding is created, so
 * callers never see a partly bound screen.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view binding for the root view of the Delete Profile screen.
 */
public final class MaDeleteProfileActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  /**
   * Bullet #1
   */
  @NonNull
  public final TextView deleteBullet1;

  /**
   * Bullet #2
   */
  @NonNull
  public final TextView deleteBullet2;

  /**
   * Bullet #3
   */
  @NonNull
  public final TextView deleteBullet3;

  /**
   * Bullet #4
   */
  @NonNull
  public final TextView deleteBullet4;

  /**
   * Bullet #5
   */
  @NonNull
  public final TextView deleteBullet5;

  /**
   * A TextView looked up by R.id.delete_profile_1 and required like the bullets; bind checks it
   * after all five bullets.
   */
  @NonNull
  public final TextView deleteProfile1;

  @NonNull
  public final Button deleteProfileButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private MaDeleteProfileActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar,
      @NonNull TextView deleteBullet1, @NonNull TextView deleteBullet2,
      @NonNull TextView deleteBullet3, @NonNull TextView deleteBullet4,
      @NonNull TextView deleteBullet5, @NonNull TextView deleteProfile1,
      @NonNull Button deleteProfileButton, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.deleteBullet1 = deleteBullet1;
    this.deleteBullet2 = deleteBullet2;
    this.deleteBullet3 = deleteBullet3;
    this.deleteBullet4 = deleteBullet4;
    this.deleteBullet5 = deleteBullet5;
    this.deleteProfile1 = deleteProfile1;
    this.deleteProfileButton = deleteProfileButton;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaDeleteProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaDeleteProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, with parent used only for layout parameters; the addView
    // below attaches it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ma_delete_profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaDeleteProfileActivityBinding bind(@NonNull View rootView) {
    // Reassigned before each of the eleven lookups, so after a break it holds the id that returned
    // null.
    int id;
    // The labeled block acts as an early exit: any null lookup breaks straight to the throw, and
    // the constructor call is reached only when none did.
    missingId: {
      // R.id constants are shared across the app's layouts, so this id can also appear in other
      // screens; the lookup is scoped to this rootView's hierarchy.
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      // The five bullets are checked in numeric order, so a layout missing bullets 3 and 5 reports
      // delete_bullet_3.
      id = R.id.delete_bullet_1;
      TextView deleteBullet1 = ViewBindings.findChildViewById(rootView, id);
      if (deleteBullet1 == null) {
        break missingId;
      }

      id = R.id.delete_bullet_2;
      TextView deleteBullet2 = ViewBindings.findChildViewById(rootView, id);
      if (deleteBullet2 == null) {
        break missingId;
      }

      id = R.id.delete_bullet_3;
      TextView deleteBullet3 = ViewBindings.findChildViewById(rootView, id);
      if (deleteBullet3 == null) {
        break missingId;
      }

      id = R.id.delete_bullet_4;
      TextView deleteBullet4 = ViewBindings.findChildViewById(rootView, id);
      if (deleteBullet4 == null) {
        break missingId;
      }

      id = R.id.delete_bullet_5;
      TextView deleteBullet5 = ViewBindings.findChildViewById(rootView, id);
      if (deleteBullet5 == null) {
        break missingId;
      }

      id = R.id.delete_profile_1;
      TextView deleteProfile1 = ViewBindings.findChildViewById(rootView, id);
      if (deleteProfile1 == null) {
        break missingId;
      }

      // The only Button among the required views; its absence is reported before title and toolbar
      // are looked up.
      id = R.id.delete_profile_button;
      Button deleteProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteProfileButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException; the arguments
      // follow the constructor's parameter order.
      return new MaDeleteProfileActivityBinding((ConstraintLayout) rootView, backBtn, clToolbar,
          deleteBullet1, deleteBullet2, deleteBullet3, deleteBullet4, deleteBullet5, deleteProfile1,
          deleteProfileButton, title, toolbar);
    }
    // For example, with everything present except the toolbar, id is R.id.toolbar and the
    // exception message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
