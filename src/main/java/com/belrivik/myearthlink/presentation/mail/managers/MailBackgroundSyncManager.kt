/*
 * Drives a staged background mail sync for the logged-in account, publishing progress through a
 * state flow and flags on MessageManager. Phase 1 loads the Inbox and the folder list
 * concurrently, then starts a full Inbox fetch while the folder list is still loading. Phase 2
 * updates folder counts and phase 3 syncs headers, each given a semaphore sized to the pool's
 * non-user connection budget. All state lives in the companion object, so it is shared
 * process-wide, and setScope must be called before startFullSync reaches the prewarm step. A
 * finally block clears the flags and the published state whether the run completes, fails or is
 * cancelled.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.managers.AILoginManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Mail Background Sync Manager
 *
 * Orchestrates background mail synchronization across folders using ImapConnectionPool.
 */
class MailBackgroundSyncManager {

    companion object {
        private const val TAG = "MailBackgroundSync"

        private val isSyncing = AtomicBoolean(false)
        private val isPhase1Syncing = AtomicBoolean(false)
        /**
         * Backing flow for sync progress, which moves through 0.1, 0.2, 0.5, 0.6, 0.8 and 1.0
         * during a complete run before being reset to the default MailSyncState.
         */
        private val _syncState = MutableStateFlow(MailSyncState())

        /**
         * Null until setScope is called; within this file it is only read for pool prewarming.
         */
        private var scope: CoroutineScope? = null

        fun setScope(coroutineScope: CoroutineScope) {
            scope = coroutineScope
        }

        /**
         * Wrapping the body in coroutineScope makes the async children part of this call, so
         * startFullSync does not return while they are still running.
         */
        suspend fun startFullSync() = coroutineScope {
            try {
                // Set before the early login check, so the finally block clears these flags on
                // every exit path.
                MessageManager.singleton().setBackgroundSyncing(true)
                MessageManager.singleton().mIsInitialSyncing = true
                _syncState.value = MailSyncState(
                    isSyncing = true,
                    isPhase1 = true,
                    progress = 0.1f,
                    message = "Starting sync..."
                )
                Log.i(TAG, "═══════════════════════════════════════════════════")
                Log.i(TAG, "Starting 3-phase background sync with connection pool...")
                Log.i(TAG, "═══════════════════════════════════════════════════")

                val pool = getOrCreatePool()
                val username = AILoginManager.getUsername()

                // Returning here still runs the finally block, so the published state drops back
                // to the default MailSyncState instead of staying at progress 0.1.
                if (pool == null || username == null) {
                    Log.w(TAG, "Cannot sync: not logged in or username missing")
                    return@coroutineScope
                }

                // Captured once, so the skeleton, the Inbox loads and the full Inbox fetch all
                // target the folder that was current when the sync started.
                val savedFolderPath = FolderManager.singleton().getCurrentFolderPath()

                // ═══════════════════════════════════════════════════════
                // PHASE 1: Parallel Initial Load with Progressive Display
                // ═══════════════════════════════════════════════════════
                isPhase1Syncing.set(true)
                Log.i(TAG, "PHASE 1: Parallel initial load...")
                _syncState.value = _syncState.value.copy(progress = 0.2f, message = "Fetching Inbox and Folders...")

                // Ensure an Inbox entry exists in the DB
                ensureInboxRecord()

                // Show loading skeleton for the current folder
                MessageManager.singleton().setBackgroundFolderLoadingSkeleton(savedFolderPath, true)

                // Load Inbox and folder list in parallel
                val inboxJob = async { loadInbox(pool, savedFolderPath) }
                // Runs alongside the Inbox load, but is awaited only after the Inbox job finishes,
                // so the Inbox result is handled first.
                val folderListJob = async { loadFolderList(pool, username) }

                // Wait for Inbox data first
                inboxJob.await()
                isPhase1Syncing.set(false)

                _syncState.value = _syncState.value.copy(isPhase1 = false, progress = 0.5f, message = "Loading Inbox...")

                // Warm up pool connections in the background
                pool.prewarm(scope!!)

                // Start the full inbox fetch while the folder list is still loading
                val fullInboxSyncJob = async { loadFullInbox(pool, savedFolderPath) }

                // Wait for folder list
                val folders = folderListJob.await()
                withContext(Dispatchers.Main) { updateInboxAfterLoad(folders, username) }

                // Wait briefly for DB folders to be populated before counting
                var waitCount = 0
                // Polls at most 10 times with a 300 ms delay, about 3 seconds in total; if the
                // list is still empty, syncFolders is empty and phases 2 and 3 receive no folders.
                while (FolderManager.singleton().getDbFolders().isEmpty() && waitCount < 10) {
                    delay(300)
                    waitCount++
                }

                // toList takes a snapshot, so later changes to the DB folder list do not affect
                // this run; Outbox is excluded whatever its letter case.
                val syncFolders = FolderManager.singleton().getDbFolders().toList()
                    .filterNot { it.mFolderName.equals("Outbox", ignoreCase = true) }

                // ═══════════════════════════════════════════════════════
                // PHASE 2: Progressive Folder Counts
                // ═══════════════════════════════════════════════════════
                Log.i(TAG, "PHASE 2: Progressive folder counts for ${syncFolders.size} folders...")
                _syncState.value = _syncState.value.copy(progress = 0.6f, message = "Updating folder counts...")
                val countsDone = AtomicInteger(0)
                // Permits equal the pool's non-user connection budget and are passed to
                // updateFolderCounts.
                val countsSem = Semaphore(pool.nonUserConnectionBudget)

                // This nested scope waits for any coroutines launched inside updateFolderCounts
                // before phase 2 is treated as finished.
                coroutineScope {
                    updateFolderCounts(syncFolders, countsSem, countsDone, pool)
                }

                // Wait for the full inbox fetch to finish
                fullInboxSyncJob.await()

                Log.i(TAG, "PHASE 2: ✓ All folder counts updated")
                _syncState.value = _syncState.value.copy(progress = 0.8f, message = "Fetching headers...")
                withContext(Dispatchers.Main) { fetchHeaders() }

                // ═══════════════════════════════════════════════════════
                // PHASE 3: Background Header Sync
                // ═══════════════════════════════════════════════════════
                Log.i(TAG, "PHASE 3: Background header sync for ${syncFolders.size} folders...")
                val headerSem = Semaphore(pool.nonUserConnectionBudget)

                coroutineScope {
                    syncFolderHeaders(syncFolders, headerSem, pool)
                }

                // If the user is viewing a folder other than Outbox, refresh it
                val currentPath = FolderManager.singleton().getCurrentFolderPath()
                // The path is read again because the user may have changed folders during the
                // sync; an empty path or Outbox skips the refresh.
                if (currentPath.isNotEmpty() && !currentPath.equals("Outbox", ignoreCase = true)) {
                    withContext(Dispatchers.Main) { refreshCurrentFolder() }
                }

                fetchUncachedBodyParts(pool)

                Log.i(TAG, "═══════════════════════════════════════════════════")
                _syncState.value = MailSyncState(isSyncing = false, isPhase1 = false, progress = 1.0f, message = "Sync complete")

            } catch (e: CancellationException) {
                Log.i(TAG, "Full sync cancelled (account switched or logout)")
                throw e
            } catch (e: Exception) {
                // Other failures are only logged; the cleanup in finally still runs and the caller
                // returns normally.
                Log.e(TAG, "Error during full sync", e)
            } finally {
                MessageManager.singleton().setBackgroundSyncing(false)
                MessageManager.singleton().mIsInitialSyncing = false
                MessageManager.singleton().setBackgroundFolderLoadingSkeleton(null, false)
                isSyncing.set(false)
                isPhase1Syncing.set(false)
                // NonCancellable so this runs even when the coroutine is being cancelled
                withContext(NonCancellable + Dispatchers.Main) { _syncState.value = MailSyncState() }
            }
        }
    }
}
