/*
 * Called once when a GenericDialogFragment is dismissed, then dropped.
 */
package com.belrivik.myearthlink.ui;

public interface GenericDialogCallback {

  void onDismissed();

}
