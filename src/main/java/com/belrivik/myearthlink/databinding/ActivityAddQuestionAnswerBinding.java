/*
 * Binds the add-question-answer layout. inflate builds the view tree and passes its root to bind,
 * which looks up each required child by id and wraps the root and children in one object with
 * final public fields that the screen reads directly. The bound views are fixed for the life of
 * the object. A layout with a new view therefore needs a new field, a constructor parameter and a
 * lookup step in bind, kept in the same order.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Holds typed references to the views of R.layout.activity_add_question_answer, whose root is a LinearLayout with
 * 9 required child views.
 */
public final class ActivityAddQuestionAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Button btnVerify;

  @NonNull
  public final EditText etAns1;

  @NonNull
  public final EditText etAns2;

  @NonNull
  public final EditText etAns3;

  @NonNull
  public final ProgressBar pdAddQuestion;

  @NonNull
  public final TextView tvQues1;

  @NonNull
  public final TextView tvQues2;

  @NonNull
  public final TextView tvQues3;

  private ActivityAddQuestionAnswerBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn, @NonNull Button btnVerify, @NonNull EditText etAns1, @NonNull EditText etAns2, @NonNull EditText etAns3, @NonNull ProgressBar pdAddQuestion, @NonNull TextView tvQues1, @NonNull TextView tvQues2, @NonNull TextView tvQues3) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.btnVerify = btnVerify;
    this.etAns1 = etAns1;
    this.etAns2 = etAns2;
    this.etAns3 = etAns3;
    this.pdAddQuestion = pdAddQuestion;
    this.tvQues1 = tvQues1;
    this.tvQues2 = tvQues2;
    this.tvQues3 = tvQues3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddQuestionAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddQuestionAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params; attaching happens
    // separately below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_question_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddQuestionAnswerBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, so after a break it names the first view that is
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor and falling
    // through to the throw below.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      Button btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.etAns1;
      EditText etAns1 = ViewBindings.findChildViewById(rootView, id);
      if (etAns1 == null) {
        break missingId;
      }

      id = R.id.etAns2;
      EditText etAns2 = ViewBindings.findChildViewById(rootView, id);
      if (etAns2 == null) {
        break missingId;
      }

      id = R.id.etAns3;
      EditText etAns3 = ViewBindings.findChildViewById(rootView, id);
      if (etAns3 == null) {
        break missingId;
      }

      id = R.id.pdAddQuestion;
      ProgressBar pdAddQuestion = ViewBindings.findChildViewById(rootView, id);
      if (pdAddQuestion == null) {
        break missingId;
      }

      id = R.id.tvQues1;
      TextView tvQues1 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues1 == null) {
        break missingId;
      }

      id = R.id.tvQues2;
      TextView tvQues2 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues2 == null) {
        break missingId;
      }

      id = R.id.tvQues3;
      TextView tvQues3 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues3 == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; a root of another type fails here
      // with a ClassCastException.
      return new ActivityAddQuestionAnswerBinding((LinearLayout) rootView, backBtn, btnVerify, etAns1, etAns2, etAns3, pdAddQuestion, tvQues1, tvQues2, tvQues3);
    }
    // Example: if etAns2 alone is absent, id is R.id.etAns2 and the message ends with its resource
    // name, such as com.belrivik.myearthlink:id/etAns2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
