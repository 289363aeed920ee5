/*
 * Runs a full header sync of the given folder, refreshes the message list on the main thread, then
 * clears the background-syncing flag; a non-cancellation error is logged and clears the flag too.
 * The folder's loading skeleton is cleared in finally, so it goes away on success, error or
 * cancellation.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full Inbox header sync job (Phase 1C).
 */
internal suspend fun fullInboxSyncJob(
  pool: ImapConnectionPool,
  currentFolder: String
) {
  try {
    Log.i("MailBackgroundSync", "  [P1-C] Full Inbox header sync (top priority)...")
    MailBackgroundSyncManager.syncFolderHeaders(pool, currentFolder)

    withContext(Dispatchers.Main) {
      MessageManager.singleton().refreshMessageList(true, false, null)
    }
    Log.i("MailBackgroundSync", "  [P1-C] ✓ Full Inbox sync complete")
    MessageManager.singleton().setBackgroundSyncing(false)
  } catch (e: CancellationException) {
    // Rethrown so coroutine cancellation propagates instead of being logged as a failure.
    throw e
  } catch (e: Exception) {
    Log.e("MailBackgroundSync", "  [P1-C] ✗ Full Inbox sync failed: ${e.message}")
    MessageManager.singleton().setBackgroundSyncing(false)
  } finally {
    // Background download finished (with or without error) → done downloading new headers
    MessageManager.singleton().setBackgroundFolderLoadingSkeleton(currentFolder, false)
  }
}
