package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Phase 3: Sync headers for every folder in [sortedFolders].
 *
 * Uses the semaphore to limit concurrent header syncs. Folders are skipped
 * once the user is logged out or the coroutine is no longer active.
 * Per-folder failures are logged but don't cancel other folders.
 */
suspend fun MailBackgroundSyncManager.Companion.syncAllFolderHeaders(
    sortedFolders: List<FolderManager.FolderRecord>,
    headerLimiter: Semaphore,
    pool: ImapConnectionPool,
) = coroutineScope {
    // One child is started per folder up front. The semaphore only limits how many run
    // syncFolderHeaders at once, and coroutineScope returns only after all of them finish.
    val jobs = sortedFolders.map { folder ->
        async {
            // This is checked once, when a child starts. A folder already syncing is not stopped
            // by a later logout.
            if (!AILoginManager.isLoggedIn() || !isActive) return@async
            // Cancellation is caught before Exception and rethrown, so the general handler never
            // swallows it.
            try {
                headerLimiter.withPermit {
                    syncFolderHeaders(
                        pool, folder.mFolderName,
                        priority = ImapConnectionPool.Priority.BACKGROUND
                    )
                }
                // Runs outside the permit so the count update does not hold a sync slot. It is
                // skipped when the header sync throws.
                FolderManager.singleton().updateCountsFromDB(folder.mFolderName)
                Log.d("MailBackgroundSync", "  [P3] ✓ Headers synced: ${folder.mFolderName}")
            } catch (e: CancellationException) {
                throw e // Propagate cancellation to parent coroutine scope
            } catch (e: Exception) {
                Log.w("MailBackgroundSync", "  [P3] ✗ Header sync failed for ${folder.mFolderName}: ${e.message}")
            }
        }
    }
    // Per-folder errors are caught inside each child, so this throws only on cancellation.
    jobs.awaitAll()
}
