package com.belrivik.myearthlink.presentation.mail.managers

/** Refresh the message list UI after a sync cycle updates the cache. */
internal fun refreshMessageListAfterSync() {
  // Delegates to the MessageManager singleton. Does not switch to Dispatchers.Main; it runs on the
  // caller's thread.
  MessageManager.singleton().refreshMessageList(true, false, null)
}
