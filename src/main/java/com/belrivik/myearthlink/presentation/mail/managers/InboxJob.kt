/*
 * Fetches only the first 25 headers of the given folder as a quick first pass, then on the main
 * thread signals that initial data is loaded and refreshes the message list. Errors are logged
 * rather than thrown; cancellation is rethrown.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * First visible Inbox messages job (Phase 1A).
 * @return the result of the final log call
 */
internal suspend fun inboxJob(
  pool: ImapConnectionPool,
  currentFolder: String
) : Int {
  // Yields the Int of the success log or, on error, of the error log.
  return try {
    Log.i("MailBackgroundSync", "  [P1-A] Fetching Inbox first 25 messages...")
    MailBackgroundSyncManager.syncFolderHeaders(pool, currentFolder, 25)
    withContext(Dispatchers.Main) {
      MessageManager.singleton().notifyInitialDataLoaded()
      MessageManager.singleton().refreshMessageList(true, false, null)
    }
    Log.i("MailBackgroundSync", "  [P1-A] ✓ Inbox first 25 messages loaded")
  } catch (e: CancellationException) {
    throw e
  } catch (e: Exception) {
    Log.e("MailBackgroundSync", "  [P1-A] ✗ Inbox instant sync failed: ${e.message}")
  }
}
