/*
 * Stand-in for com.google.android.recaptcha.RecaptchaAction (reCAPTCHA Enterprise for Android),
 * written for this app: the name of the action a token is asked for.
 */
package com.google.android.recaptcha;

import androidx.annotation.NonNull;

public final class RecaptchaAction {
  public static final RecaptchaAction LOGIN = new RecaptchaAction("login");

  private final String action;

  private RecaptchaAction(String action) {
    this.action = action;
  }

  @NonNull
  public String getAction() {
    return action;
  }
}
