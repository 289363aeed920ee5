/*
 * Binds the ma_password_fragment layout to fifteen typed fields. These are three PasswordView
 * inputs, a change button, five checkboxes, a strength label and ProgressBar, two further text
 * views, a divider and a SwipeRefreshLayout, all under a ConstraintLayout root. inflate creates
 * the tree and passes the root to bind. bind resolves each child in turn and stops at the first
 * absent one with a NullPointerException naming it. A returned instance therefore always holds
 * non-null references for every field, fixed at construction. To add a required view, give it a
 * field, a constructor parameter and its own lookup step in bind, placed before the constructor
 * call.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.PasswordView;

/**
 * Immutable holder: every view reference is final and is set exactly once by the private
 * constructor.
 */
public final class MaPasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final PasswordView confirmPassword;

  @NonNull
  public final PasswordView currentPassword;

  @NonNull
  public final SwipeRefreshLayout detailProgressSpinner;

  /**
   * Typed as plain View, so whatever widget carries R.id.divider is accepted without a type check.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final CheckBox lengthCheckbox;

  @NonNull
  public final CheckBox lowercaseCheckbox;

  @NonNull
  public final PasswordView newPassword;

  @NonNull
  public final CheckBox numbersCheckbox;

  @NonNull
  public final CheckBox specialCharactersCheckbox;

  @NonNull
  public final TextView strength;

  @NonNull
  public final ProgressBar strengthBar;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final CheckBox uppercaseCheckbox;

  /**
   * The parameter order must match the argument order in bind's constructor call. Several
   * parameters share a type, such as the five CheckBoxes and three PasswordViews, so a swap there
   * would still compile but would wire the wrong widgets to the fields.
   */
  private MaPasswordFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button changePasswordButton, @NonNull PasswordView confirmPassword,
      @NonNull PasswordView currentPassword,
      @NonNull SwipeRefreshLayout detailProgressSpinner, @NonNull View divider,
      @NonNull CheckBox lengthCheckbox, @NonNull CheckBox lowercaseCheckbox,
      @NonNull PasswordView newPassword, @NonNull CheckBox numbersCheckbox,
      @NonNull CheckBox specialCharactersCheckbox, @NonNull TextView strength,
      @NonNull ProgressBar strengthBar, @NonNull TextView textView4, @NonNull TextView textView5,
      @NonNull CheckBox uppercaseCheckbox) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.confirmPassword = confirmPassword;
    this.currentPassword = currentPassword;
    this.detailProgressSpinner = detailProgressSpinner;
    this.divider = divider;
    this.lengthCheckbox = lengthCheckbox;
    this.lowercaseCheckbox = lowercaseCheckbox;
    this.newPassword = newPassword;
    this.numbersCheckbox = numbersCheckbox;
    this.specialCharactersCheckbox = specialCharactersCheckbox;
    this.strength = strength;
    this.strengthBar = strengthBar;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.uppercaseCheckbox = uppercaseCheckbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. Attaching is left to the explicit addView below, so the
    // inflater returns the layout root itself and not the parent.
    View root = inflater.inflate(R.layout.ma_password_fragment, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaPasswordFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Fifteen lookups run in this order, each writing its ID into id first. If, say, the first
    // three succeed and R.id.detailProgressSpinner is absent, the break leaves id set to that ID,
    // and only it is reported even if later views are missing too.
    missingId: {
      id = R.id.change_password_button;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      PasswordView confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.current_password;
      PasswordView currentPassword = ViewBindings.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.detailProgressSpinner;
      // The assignment casts the found view to SwipeRefreshLayout, so a view with this ID but of
      // another class throws ClassCastException instead of taking the missing-ID path.
      SwipeRefreshLayout detailProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (detailProgressSpinner == null) {
        break missingId;
      }

      id = R.id.divider;
      // Because the target type is View, this step can only fail when no descendant has the ID,
      // never on type.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.length_checkbox;
      CheckBox lengthCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (lengthCheckbox == null) {
        break missingId;
      }

      id = R.id.lowercase_checkbox;
      CheckBox lowercaseCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (lowercaseCheckbox == null) {
        break missingId;
      }

      id = R.id.new_password;
      PasswordView newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.numbers_checkbox;
      CheckBox numbersCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (numbersCheckbox == null) {
        break missingId;
      }

      id = R.id.special_characters_checkbox;
      CheckBox specialCharactersCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (specialCharactersCheckbox == null) {
        break missingId;
      }

      id = R.id.strength;
      TextView strength = ViewBindings.findChildViewById(rootView, id);
      if (strength == null) {
        break missingId;
      }

      id = R.id.strength_bar;
      ProgressBar strengthBar = ViewBindings.findChildViewById(rootView, id);
      if (strengthBar == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.uppercase_checkbox;
      CheckBox uppercaseCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (uppercaseCheckbox == null) {
        break missingId;
      }

      // Only reached when all fifteen locals are non-null. The root itself is not searched for,
      // only cast, and it must be a ConstraintLayout.
      return new MaPasswordFragmentBinding((ConstraintLayout) rootView, changePasswordButton,
          confirmPassword, currentPassword, detailProgressSpinner, divider, lengthCheckbox,
          lowercaseCheckbox, newPassword, numbersCheckbox, specialCharactersCheckbox, strength,
          strengthBar, textView4, textView5, uppercaseCheckbox);
    }
    // id here is always the last ID assigned before the break, the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
