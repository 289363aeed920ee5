/*
 * Fetches the IMAP folder list through the pool and, when it is non-empty, hands it to
 * FolderManager on the main thread to update the UI folder list. It returns the fetched folders.
 * It returns an empty list when logged out or on any exception other than cancellation, and
 * rethrows cancellation.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Phase 1-B: Fetch folder list from IMAP via the connection pool.
 * Also applies the folder list to the UI.
 */
suspend fun MailBackgroundSyncManager.Companion.fetchFolderListJob(
    pool: ImapConnectionPool,
    syncUsername: String?,
): List<ImapSessionManager.FolderInfo> {
    return try {
        Log.i("MailBackgroundSync", "  [P1-B] Fetching folder list...")
        // Checked first, so a logged-out session returns an empty list without calling
        // fetchFolderListFromPool.
        if (!AILoginManager.isLoggedIn()) return emptyList()

        val folders = fetchFolderListFromPool(pool)

        // An empty result leaves the UI folder list as it is.
        if (folders.isNotEmpty()) {
            // The callback only logs the outcome and does not change what this function returns.
            withContext(Dispatchers.Main) {
                FolderManager.singleton().startFolderFetch(
                    MyEarthLink.appContext, false,
                    object : OperationCallback {
                        override fun succeeded() {
                            Log.d("MailBackgroundSync", "  [P1-B] Folder list updated in UI")
                        }
                        override fun failed(e: ELMailException) {
                            Log.w("MailBackgroundSync", "  [P1-B] Folder list update failed: ${e.message}")
                        }
                    },
                    folders, false, syncUsername
                )
            }
        }

        Log.i("MailBackgroundSync", "  [P1-B] ✓ Folder list loaded (${folders.size} folders)")
        folders
    } catch (e: CancellationException) {
        throw e // Propagate cancellation to parent coroutine scope
    } catch (e: Exception) {
        // Other exceptions are swallowed, so the caller gets an empty list instead of an
        // exception.
        Log.e("MailBackgroundSync", "  [P1-B] ✗ Folder list fetch failed: ${e.message}")
        emptyList()
    }
}
