package com.belrivik.myearthlink.presentation.mail.managers

/**
 * Notify the folder manager that the background sync counts are complete.
 */
fun MailBackgroundSyncManager.Companion.completeBackgroundSyncCounts() {
    // Counts were written per folder by updateCountsFromDB during header sync.
    FolderManager.singleton().onBackgroundSyncCountsComplete()
}
