package com.belrivik.myearthlink.presentation.mail.managers

internal fun refreshMessageListAfterSync() {
  // Does not switch to Dispatchers.Main; it runs on the caller's thread.
  MessageManager.singleton().refreshMessageList(true, false, null)
}
