/*
 * Gives typed access to the eight required views of the activity_security_question layout, among
 * them an EditText, an AppCompatButton and a ProgressBar. inflate builds the tree and passes its
 * root to bind. bind finds each view by id in turn and builds the binding only if all eight are
 * present. Otherwise it throws a NullPointerException carrying the resource name of the first
 * absent id. getRoot returns the ConstraintLayout at the top.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ActivitySecurityQuestionBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so this layout's root element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view under btnQuesVerify must be an AppCompatButton or a subclass at runtime, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnQuesVerify;

  @NonNull
  public final EditText etAnswer;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ProgressBar pdVerifyQuestion;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvTextLabel;

  @NonNull
  public final TextView tvVerifyOne;

  @NonNull
  public final TextView txtChooseMethod;

  private ActivitySecurityQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnQuesVerify, @NonNull EditText etAnswer, @NonNull ImageView ivEye,
      @NonNull ProgressBar pdVerifyQuestion, @NonNull TextView tvQuestion,
      @NonNull TextView tvTextLabel, @NonNull TextView tvVerifyOne,
      @NonNull TextView txtChooseMethod) {
    this.rootView = rootView;
    this.btnQuesVerify = btnQuesVerify;
    this.etAnswer = etAnswer;
    this.ivEye = ivEye;
    this.pdVerifyQuestion = pdVerifyQuestion;
    this.tvQuestion = tvQuestion;
    this.tvTextLabel = tvTextLabel;
    this.tvVerifyOne = tvVerifyOne;
    this.txtChooseMethod = txtChooseMethod;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecurityQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout_ attributes produce no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecurityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is this layout's own root, which bind
    // needs; addView below does any attaching.
    View root = inflater.inflate(R.layout.activity_security_question, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecurityQuestionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups go in field order, so if both etAnswer and tvQuestion are absent, the error names
      // etAnswer.
      id = R.id.btnQuesVerify;
      AppCompatButton btnQuesVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnQuesVerify == null) {
        break missingId;
      }

      id = R.id.etAnswer;
      EditText etAnswer = ViewBindings.findChildViewById(rootView, id);
      if (etAnswer == null) {
        break missingId;
      }

      id = R.id.ivEye;
      ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
      if (ivEye == null) {
        break missingId;
      }

      id = R.id.pdVerifyQuestion;
      ProgressBar pdVerifyQuestion = ViewBindings.findChildViewById(rootView, id);
      if (pdVerifyQuestion == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.tvTextLabel;
      TextView tvTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTextLabel == null) {
        break missingId;
      }

      id = R.id.tvVerifyOne;
      TextView tvVerifyOne = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyOne == null) {
        break missingId;
      }

      id = R.id.txtChooseMethod;
      TextView txtChooseMethod = ViewBindings.findChildViewById(rootView, id);
      if (txtChooseMethod == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. If rootView itself is not a ConstraintLayout,
      // this cast throws ClassCastException instead of the missing-view error.
      return new ActivitySecurityQuestionBinding((ConstraintLayout) rootView, btnQuesVerify,
          etAnswer, ivEye, pdVerifyQuestion, tvQuestion, tvTextLabel, tvVerifyOne, txtChooseMethod);
    }
    // Reached only through a break, with id still holding the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
