package com.belrivik.myearthlink.presentation.mail.managers

/**
 * Refresh the message list after the folder header sync.
 */
fun MailBackgroundSyncManager.Companion.refreshMessageListAfterSync() {
    // Meant to run once header sync has finished for every folder.
    MessageManager.singleton().refreshMessageList(false, false, null, true)
}
