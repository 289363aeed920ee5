package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import java.util.concurrent.CancellationException

private const val TAG = "MailBackgroundSync"

/**
 * Sync a single folder immediately.
 */
suspend fun syncSingleFolder(folderName: String) {
    try {
        // Without a pool, the sync is skipped silently.
        val pool = MailBackgroundSyncManager.getOrCreatePool() ?: return
        Log.d(TAG, "Single folder sync: $folderName")

        // forceFullScan bypasses the incremental UID path.
        MailBackgroundSyncManager.syncFolderHeaders(pool, folderName, forceFullScan = true)

        // Refresh message counts after header sync
        FolderManager.singleton().updateMessageCountsByName(folderName)

        // Body parts are fetched only after headers and counts are updated.
        MailBackgroundSyncManager.fetchUncachedBodyPartsForFolder(pool, folderName)

        Log.d(TAG, "Single folder sync complete: $folderName")
    } catch (e: CancellationException) {
        // Intentionally rethrow so the calling coroutine respects cancellation.
        throw e
    } catch (e: Exception) {
        // Other failures are logged and swallowed, so the caller continues.
        Log.e(TAG, "Error syncing folder $folderName", e)
    }
}
