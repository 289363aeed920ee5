/*
 * Stand-in for com.google.android.recaptcha.RecaptchaTasksClient (reCAPTCHA Enterprise for
 * Android), written for this app: the client that Recaptcha.fetchTaskClient yields. The app only
 * keeps a reference to it and runs no action through it, so it carries no methods; no token is
 * ever fetched from Google.
 */
package com.google.android.recaptcha;

public final class RecaptchaTasksClient {

  RecaptchaTasksClient() {
  }
}
