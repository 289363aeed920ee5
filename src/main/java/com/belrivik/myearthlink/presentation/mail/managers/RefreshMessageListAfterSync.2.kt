package com.belrivik.myearthlink.presentation.mail.managers

/** Refresh the message list UI after a sync cycle updates the cache. */
internal fun refreshMessageListAfterSync() {
  // Does not switch to Dispatchers.Main; it runs on the caller's thread.
  // Delegates to the MessageManager singleton, with no thread switch here.
  MessageManager.singleton().refreshMessageList(true, false, null)
}
