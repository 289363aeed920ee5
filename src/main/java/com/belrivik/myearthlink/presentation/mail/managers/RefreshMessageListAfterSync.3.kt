package com.belrivik.myearthlink.presentation.mail.managers

/** Refresh the message list UI after a sync cycle updates the cache. */
internal fun refreshMessageListAfterSync() {
    // Delegates to the MessageManager singleton, with no thread switch here.
    MessageManager.singleton().refreshMessageList(true, false, null)
}
