/*
 * Runs mail sync in the background over a shared IMAP connection pool: it reads a folder's server
 * UIDs and flags, fetches headers for messages the local cache lacks, writes deletions and flag
 * changes back to the cache, and then pre-fetches uncached body parts. All state lives in the
 * companion object: the atomic isSyncing and isPhase1Syncing flags, a StateFlow of MailSyncState
 * for observers, a per-folder reconcile timestamp map, a cached pool and a replaceable coroutine
 * scope. startFullSync is the main path: pool, then a record for the current folder, then that
 * folder's headers, then bodies, with the flags cleared at the end. reset cancels the scope and
 * swaps in a new one, so jobs launched earlier leave the shared flags alone.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.messageAddOrUpdateTextParts
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.models.Message.ELMailPartInfo
import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.FolderClosedException
import jakarta.mail.FolderNotFoundException
import jakarta.mail.Message
import jakarta.mail.MessageRemovedException
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.UIDFolder
import jakarta.mail.internet.MimeMessage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.angus.mail.imap.IMAPFolder

/**
 * Background sync engine for mail folders.
 * Orchestrates folder listing, header fetching, and body caching.
 */
class MailBackgroundSyncManager private constructor() {

    /**
     * All behavior and state sit on the companion; the class body has nothing else, so the
     * instance field holds an object with no members of its own.
     */
    companion object {
        private const val TAG = "MailBackgroundSync"
        /**
         * Messages per header FETCH, and the divisor for batch and worker counts; for example 120
         * new UIDs make 3 batches (50, 50, 20).
         */
        private const val HEADER_BATCH_SIZE = 50
        /**
         * In loadFolderProgressive, fewer than this many cached UIDs turns off the UID prefetch
         * filter, and a folder of at most this many messages is paged by a single worker.
         */
        private const val PROGRESSIVE_THRESHOLD = 50
        private const val MAX_BODY_FETCH_PER_FOLDER = 100

        // Minimum time between two full UID scans of the same folder.
        private const val RECONCILE_INTERVAL_MS = 5 * 60 * 1000L

        // Per-folder timestamp of the last full UID reconcile, keyed by folder name.
        internal val lastFullReconcileAt = ConcurrentHashMap<String, Long>()

        /**
         * Guards startFullSync through getAndSet, so a second caller sees true and does not
         * launch; the JvmName makes the getter appear to Java as getIsSyncing.
         */
        @JvmStatic
        @get:JvmName("getIsSyncing")
        val isSyncing = AtomicBoolean(false)

        /**
         * True only while a full sync is in its header phase, from just before ensureInboxRecord
         * until syncFolderHeaders returns.
         */
        @JvmStatic
        @get:JvmName("getIsPhase1Syncing")
        val isPhase1Syncing = AtomicBoolean(false)

        /**
         * Pool handed out by getOrCreatePool, kept so later calls skip setup; disconnect resets it
         * and sets it to null.
         */
        private var syncConnectionPool: ImapConnectionPool? = null

        @JvmStatic
        val instance: MailBackgroundSyncManager = MailBackgroundSyncManager()

        /**
         * Each update replaces the whole MailSyncState; this code leaves progress and
         * currentAction at their defaults.
         */
        private val _syncState = MutableStateFlow(MailSyncState())
        val syncState: StateFlow<MailSyncState> = _syncState.asStateFlow()

        /**
         * Volatile because reset replaces it from whichever thread calls; startFullSync keeps a
         * reference to the scope it launched on and compares it in its finally block.
         */
        @Volatile
        private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        /**
         * Immutable snapshot published through syncState; a new default instance means idle.
         */
        data class MailSyncState(
            val isSyncing: Boolean = false,
            val isPhase1Syncing: Boolean = false,
            val progress: Float = 0f,
            val currentAction: String = ""
        )

        /**
         * Returns null when the user is not logged in, when either credential is missing, or when
         * setup throws. The cached pool is reused only while isConfigured() holds; otherwise the
         * pool object exposed by the message manager's IMAP session is taken and configured if
         * needed, so sync and that session work on the same pool object.
         */
        fun getOrCreatePool(): ImapConnectionPool? {
            if (!AILoginManager.isLoggedIn()) {
                return null
            }

            // Reuse the already configured sync pool.
            syncConnectionPool?.let { pool ->
                if (pool.isConfigured()) return pool
            }

            return try {
                val pool = MessageManager.singleton().imapSession().connectionPool
                if (!pool.isConfigured()) {
                    val host = EnvironmentUtils.imapHost()
                    val user = AILoginManager.getUsername() ?: return null
                    val pass = AILoginManager.getPassword() ?: return null
                    // Configured only when not already configured, so an existing configuration on
                    // the shared pool is not replaced; host comes from EnvironmentUtils and the
                    // port is fixed at 143.
                    pool.configure(host, 143, user, pass, true, 30)
                }
                syncConnectionPool = pool
                pool
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Sync pool setup failed", e)
                null
            }
        }

        /**
         * Returns the launched Job, or null when a sync is already running, so callers must handle
         * null. getAndSet checks and sets the flag in one atomic step, so two concurrent callers
         * cannot both launch.
         */
        @JvmStatic
        fun startFullSync(): Job? {
            if (isSyncing.getAndSet(true)) {
                android.util.Log.d(TAG, "Sync already in progress, skipping.")
                return null
            }
            // The scope is captured before launching; if reset replaces it meanwhile, the finally
            // block below sees a different scope and does not clear flags that now belong to a
            // newer sync.
            val launchScope = scope
            return launchScope.launch {
                try {
                    // With no pool the coroutine returns at once, and the finally block still
                    // clears isSyncing.
                    val pool = getOrCreatePool() ?: return@launch
                    MessageManager.singleton().setBackgroundSyncing(true)
                    isPhase1Syncing.set(true)
                    _syncState.value = MailSyncState(isSyncing = true, isPhase1Syncing = true)
                    // Runs before the header sync so the current folder has a record; with a
                    // record present, syncFolderHeaders reads the cached UIDs and flags from it.
                    ensureInboxRecord()
                    // Only the current folder's headers are synced here; other folders go through
                    // syncSingleFolder or direct calls.
                    syncFolderHeaders(pool, FolderManager.singleton().getCurrentFolderPath())
                    isPhase1Syncing.set(false)
                    _syncState.value = MailSyncState(isSyncing = true)
                    // Body caching starts only after the header phase and draws parts from the
                    // whole cache, not just the current folder.
                    fetchUncachedBodyParts(pool)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success, failure and cancellation alike, so the flags never stay
                    // set. After reset() the flags belong to a newer sync and are left alone.
                    if (scope === launchScope) {
                        isSyncing.set(false)
                        isPhase1Syncing.set(false)
                        MessageManager.singleton().setBackgroundSyncing(false)
                        _syncState.value = MailSyncState()
                    }
                }
            }
        }

        /**
         * If a sync is already running, startFullSync returns null and this returns at once
         * without waiting for that sync.
         */
        suspend fun awaitFullSync() {
            val job = startFullSync()
            job?.join()
        }

        /**
         * Fire-and-forget header sync of one folder; it neither checks nor sets isSyncing, so it
         * can run alongside a full sync.
         */
        @JvmStatic
        fun syncSingleFolder(folderName: String) {
            scope.launch {
                // No pool means the call does nothing and logs nothing.
                val pool = getOrCreatePool() ?: return@launch
                try {
                    syncFolderHeaders(pool, folderName, priority = ImapConnectionPool.Priority.INITIAL)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "syncSingleFolder failed for $folderName", e)
                }
            }
        }

        /**
         * Lists every folder with the "*" pattern and keeps only those whose type includes
         * HOLDS_MESSAGES. No STATUS is read, so all six counts are 0; a folder reporting separator
         * 0 gets the pool's cached separator, or '.' when none is cached.
         */
        suspend fun fetchFolderListFromPool(pool: ImapConnectionPool): List<ImapSessionManager.FolderInfo> {
            return pool.withConnection(priority = ImapConnectionPool.Priority.BACKGROUND) { store ->
                val rootFolder = store.defaultFolder
                val allFolders = rootFolder.list("*")
                allFolders.filter { folder ->
                    (folder.type and Folder.HOLDS_MESSAGES) != 0
                }.map { folder ->
                    ImapSessionManager.FolderInfo(
                        folder.fullName,
                        if (folder.separator != 0.toChar()) folder.separator else pool.cachedSeparator ?: '.',
                        0, 0, 0, 0, 0, 0
                    )
                }
            }
        }

        /**
         * Returns null for ghost-looking paths, for FolderNotFoundException and for any other
         * failure, with a log line for each; cancellation is rethrown. With skipStatus the
         * separator falls back straight to '.', without the pool's cached separator.
         */
        suspend fun fetchFolderStatusFromPool(
            pool: ImapConnectionPool,
            folderPath: String,
            skipStatus: Boolean = false
        ): ImapSessionManager.FolderInfo? {
            // Skip paths that look like transient all-digit ghost folders.
            if (isLikelyGhostFolder(folderPath)) {
                android.util.Log.d(TAG, "Skipping likely ghost folder: $folderPath")
                return null
            }
            return try {
                pool.withConnection(priority = ImapConnectionPool.Priority.BACKGROUND) { store ->
                    val folder = store.getFolder(folderPath)
                    if (skipStatus) {
                        // Use LIST data only, counts stay 0
                        ImapSessionManager.FolderInfo(
                            folder.fullName,
                            if (folder.separator != 0.toChar()) folder.separator else '.',
                            0, 0, 0, 0, 0, 0
                        )
                    } else {
                        // Opens the folder to read real counts and UID values; the store's folder
                        // object is passed in unopened.
                        fallbackWithOpen(pool, folder)
                    }
                }
            } catch (e: CancellationException) { throw e }
            catch (e: FolderNotFoundException) {
                android.util.Log.w(TAG, "Folder not found: $folderPath")
                null
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Failed to get status for $folderPath: ${e.message}")
                null
            }
        }

        /**
         * Opens the folder read-only to read its name, separator, counts and UID
         * values, then closes it again without expunge.
         */
        fun fallbackWithOpen(pool: ImapConnectionPool, folder: jakarta.mail.Folder): ImapSessionManager.FolderInfo? {
            // Assigned only as the last step of the try, so any failure before it leaves null, and
            // the catch branch returns that null after closing.
            var folderInfo: ImapSessionManager.FolderInfo? = null
            try {
                folder.open(jakarta.mail.Folder.READ_ONLY)
                val fullName = folder.fullName
                // A separator of 0 means the server reported none, so the pool's cached one or '.'
                // is used instead.
                val separator = if (folder.separator != 0.toChar()) folder.separator
                                else pool.cachedSeparator ?: '.'
                val folderSize = folder.messageCount
                val unseenCount = folder.unreadMessageCount
                val recentCount = folder.newMessageCount
                // A folder that is not a UIDFolder reports 0 for both uidValidity and uidNext.
                val uidFolder = folder as? jakarta.mail.UIDFolder
                val uidValidity = uidFolder?.uidValidity ?: 0L
                val uidNext = uidFolder?.uidNext ?: 0L
                folderInfo = ImapSessionManager.FolderInfo(fullName, separator, folderSize, unseenCount, recentCount, uidValidity, uidNext, 0)
            } catch (e: Exception) {
                // The folder is closed in the failure path too, so a failed read does not leave it
                // open on the pooled connection.
                try { folder.close(false) } catch (_: Exception) { /* already closed */ }
                return folderInfo
            }
            // Close without expunge.
            try { folder.close(false) } catch (_: Exception) { /* already closed */ }
            return folderInfo
        }

        /**
         * Returns true for folder paths that should be silently skipped during sync:
         * empty paths and all-digit names longer than 5 characters.
         */
        private fun isLikelyGhostFolder(path: String): Boolean {
            // Examples: "" gives true, "inbox" gives false, "123456" gives true (six digits),
            // "12345" gives false (only five), and "A123456" gives false because of the letter.
            if (path.isEmpty()) return true
            if (path.equals("INBOX", ignoreCase = true)) return false
            return path.all { it.isDigit() } && path.length > 5
        }

        /**
         * Syncs the headers of one folder: scans the server UIDs, fetches headers for
         * new messages and reconciles flags and deletions with the local cache.
         */
        internal suspend fun syncFolderHeaders(
            pool: ImapConnectionPool,
            folderName: String,
            limit: Int = -1,
            priority: ImapConnectionPool.Priority = ImapConnectionPool.Priority.INITIAL,
            // Bypass the reconcile interval and force a full server UID scan.
            forceFullScan: Boolean = false
        ) {
            // Don't bulk-sync the Outbox folder
            if (folderName.equals("Outbox", ignoreCase = true)) {
                return
            }

            android.util.Log.d(TAG, "Syncing headers: $folderName (limit=$limit)")

            // realPath is the server-side name used for IMAP; folderName keys the local record,
            // the reconcile map and the current-folder comparisons.
            val realPath = FolderManager.singleton().getRealFolderPath(folderName)
            var folderObj = FolderManager.singleton().getFolderData(folderName)

            // Snapshot taken before any IMAP work. With no record it is empty, so every server UID
            // counts as new, and the missing record also forces a full scan below.
            val cachedUids = if (folderObj != null) CacheManager.singleton().messageGetUidsForFolder(folderObj) else emptySet<Long>()
            // Cached flags are read only when the record's mId is not -1; otherwise every scanned
            // cached UID compares as changed.
            val cachedFlags =
                if (folderObj != null && folderObj.mId != -1L) {
                    CacheManager.singleton().messageGetAllUidsAndFlags(folderObj.mId)
                } else {
                    emptyMap()
                }

            // Mutable state filled inside the withFolder block and used afterwards.
            var serverUidValidity: Long = 0L
            var serverUidNext: Long = 0L
            val allServerFlags = mutableListOf<ImapSessionManager.UidFlagInfo>()
            val updatedFlags = mutableListOf<ImapSessionManager.UidFlagInfo>()
            val deletedUids = mutableListOf<Long>()
            val workUids = mutableListOf<Long>()
            var hadError = false
            // Stays -1 unless the message count was read; -1 (not UID-capable, UIDVALIDITY change,
            // or an error before the count) keeps the folder from counting as fully synced.
            var serverTotalCount: Int = -1
            var didFullUidScan: Boolean = false
            var uidValidityChanged = false

            // The folder may be held for up to 900,000 ms (15 minutes). Reopened, so that UIDNEXT
            // and the message count are the server's now, not those of a pooled connection's
            // earlier open.
            pool.withFolder(realPath, Folder.READ_ONLY, forceReopen = true, priority = priority, opTimeoutMs = ImapConnectionPool.BULK_OP_TIMEOUT_MS) { folder ->
                val uidFolder = folder as? UIDFolder ?: return@withFolder
                try {
                    serverUidValidity = uidFolder.uidValidity
                    serverUidNext = uidFolder.uidNext
                    val storedUidValidity = folderObj?.mUidValidity ?: 0L
                    // A stored value of 0 means none has been recorded yet, so a first sync does
                    // not count as a UIDVALIDITY change.
                    if (storedUidValidity > 0L && storedUidValidity != serverUidValidity) {
                        uidValidityChanged = true
                        return@withFolder
                    }
                    val totalMessages = folder.messageCount
                    serverTotalCount = totalMessages
                    // An empty server folder stops here with every cached UID marked deleted;
                    // serverTotalCount is 0, so the folder then counts as fully synced.
                    if (totalMessages <= 0) {
                        // Only an exact 0 marks deletions; a negative count adds none and leaves
                        // serverTotalCount negative, so the folder is not marked fully synced.
                        if (totalMessages == 0) deletedUids.addAll(cachedUids)
                        return@withFolder
                    }

                    val lastReconcile = lastFullReconcileAt[folderName] ?: 0L
                    // A missing record or forceFullScan always gives a full scan; otherwise the
                    // 5-minute interval decides, e.g. last reconcile 4 minutes ago gives the
                    // incremental path and 6 minutes ago gives a full scan.
                    val needsFullScan = forceFullScan || folderObj == null ||
                        System.currentTimeMillis() - lastReconcile >= RECONCILE_INTERVAL_MS
                    // Between reconciles only the UIDs from the last UIDNEXT seen up to the newest
                    // are read; those the cache lacks are fetched as new headers.
                    if (!needsFullScan) {
                        val lastUidNext = folderObj?.mUidNext ?: 0L
                        if (serverUidNext > lastUidNext) {
                            // An IMAP range ending in * always includes the highest UID even when
                            // it is below the start, so the check below drops UIDs under
                            // lastUidNext. Example: stored UIDNEXT 100, server 105: UIDs 100 to
                            // 104 that are not cached go to workUids. A stored 0 starts at 1 and
                            // collects every uncached UID.
                            for (msg in uidFolder.getMessagesByUID(maxOf(1L, lastUidNext), UIDFolder.LASTUID)) {
                                val uid = try { uidFolder.getUID(msg) } catch (_: Exception) { -1L }
                                if (uid >= lastUidNext && uid !in cachedUids) workUids.add(uid)
                            }
                        }
                        // The incremental path leaves updatedFlags and deletedUids empty and
                        // didFullUidScan false, so flags and deletions are reconciled only on full
                        // scans.
                        return@withFolder
                    }
                    didFullUidScan = true

                    // Example: 500 messages with limit 100 scan sequence numbers 401 to 500; limit
                    // -1 scans 1 to 500.
                    val startSeq = if (limit > 0) maxOf(1, totalMessages - limit + 1) else 1
                    val messages = folder.getMessages(startSeq, totalMessages)
                    val fp = FetchProfile()
                    fp.add(UIDFolder.FetchProfileItem.UID)
                    fp.add(FetchProfile.Item.FLAGS)
                    // UID and FLAGS are fetched for the whole range in one call, so the getUID and
                    // flags reads in the loop use prefetched data.
                    folder.fetch(messages, fp)

                    val serverUids = HashSet<Long>()
                    for (msg in messages) {
                        val uid = try { uidFolder.getUID(msg) } catch (_: Exception) { -1L }
                        if (uid == -1L) continue
                        serverUids.add(uid)
                        // A new UID skips the flag comparison; its flags arrive with the header
                        // fetch.
                        if (uid !in cachedUids) {
                            workUids.add(uid)
                            continue
                        }
                        val flags = MailFlag.fromJakartaFlags(msg.flags)
                        val info = ImapSessionManager.UidFlagInfo(uid, flags)
                        allServerFlags.add(info)
                        // A UID with no cached flags, or flags that are not equal to the server's,
                        // is queued for a flag update.
                        if (cachedFlags[uid]?.equals(flags) != true) {
                            updatedFlags.add(info)
                        }
                    }
                    // Any cached UID absent from the scanned range is listed as deleted; with a
                    // limit, older cached UIDs outside the window land here too, which is why the
                    // later delete step requires limit <= 0.
                    for (uid in cachedUids) {
                        if (uid !in serverUids) deletedUids.add(uid)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // An error skips the later deletion and flag writes, but UIDs collected before
                    // it are still fetched and the UIDVALIDITY and UIDNEXT checkpoint is still
                    // written.
                    hadError = true
                }
            }

            // Example: stored UIDVALIDITY 7, server 9: every cached UID is deleted, 9 is stored,
            // and the recursive call runs a full scan. The stored value then matches the server,
            // so the recursion does not repeat unless the server value changes again.
            if (uidValidityChanged) {
                // Cached UIDs no longer name the same messages; drop them and rescan.
                val staleFolderObj = FolderManager.singleton().getFolderData(folderName) ?: return
                // Uses the UID snapshot taken before the IMAP work, so rows added after that
                // snapshot are not in the delete list.
                CacheManager.singleton().messageDeleteFromDbByUid(staleFolderObj, cachedUids.toLongArray())
                staleFolderObj.mUidValidity = serverUidValidity
                CacheManager.singleton().folderUpdateStatusRecord(staleFolderObj)
                syncFolderHeaders(pool, folderName, limit, priority, forceFullScan = true)
                // The visible list is reloaded on the main thread only when this folder is the one
                // currently shown.
                if (folderName.equals(FolderManager.singleton().getCurrentFolderPath(), ignoreCase = true)) {
                    withContext(Dispatchers.Main) {
                        MessageManager.singleton().reloadMessagesInBackground("sync warm-up(sync)")
                    }
                }
                return
            }

            if (workUids.isNotEmpty()) {
                // Throws CancellationException if the job was cancelled while the folder was held,
                // so no header fetch starts.
                coroutineContext.ensureActive()

                // Headers are fetched after the scan block has released its folder, on separate
                // pool connections.
                fetchAndStoreNewHeaderBatches(pool, folderName, realPath, workUids.toLongArray(), priority)
            }

            coroutineContext.ensureActive()

            // Re-load the folder record; it may have been removed while IMAP
            // operations were in flight.
            val freshFolderObj = FolderManager.singleton().getFolderData(folderName)
            // If the record vanished during the IMAP work, nothing is written and no checkpoint is
            // stored.
            if (freshFolderObj == null) return
            folderObj = freshFolderObj

            if (!hadError) {
                // Deletions are only reconciled when the complete server UID list
                // was scanned (limit <= 0).
                if (limit <= 0 && deletedUids.isNotEmpty()) {
                    CacheManager.singleton().messageDeleteFromDbByUid(folderObj, deletedUids.toLongArray())
                }
                if (updatedFlags.isNotEmpty()) {
                    // Each change goes to the cache as a (uid, flags) android.util.Pair.
                    CacheManager.singleton().messageUpdateHeaderFlags(folderObj.mId, updatedFlags.map { android.util.Pair.create(it.uid, it.flags) })
                }
            }

            // The checkpoint is written even after an error; UIDNEXT is stored only when positive,
            // so a failed read does not reset it to 0. The next incremental pass starts from the
            // value stored here.
            folderObj.mUidValidity = serverUidValidity
            if (serverUidNext > 0) {
                folderObj.mUidNext = serverUidNext
            }

            // Fully synced only when the cache holds at least as many messages as the server.
            val cachedCountAfter = CacheManager.singleton().messageGetUidsForFolder(folderObj).size
            // Example: server 500 and cached 498 gives not fully synced; 500 and 500, or a server
            // count below the cached count, gives fully synced; a server count of -1 never does.
            val fullySynced = serverTotalCount >= 0 && serverTotalCount <= cachedCountAfter
            android.util.Log.d(TAG, "Folder $folderName: checkpoint uidNext=$serverUidNext " +
                "fullySynced=$fullySynced (server=$serverTotalCount cached=$cachedCountAfter) " +
                "didFullScan=$didFullUidScan")
            if (fullySynced) {
                // Update the reconcile checkpoint only when the UID list was actually walked.
                if (didFullUidScan) {
                    val nowMs = System.currentTimeMillis()
                    // Only a full walk moves the timestamp, so incremental passes do not push back
                    // the next full reconcile.
                    lastFullReconcileAt[folderName] = nowMs
                }
                CacheManager.singleton().folderUpdateStatusRecord(folderObj)
                // Cleared only on the fully synced path, after the status record has been written.
                folderObj.mIsRecoveringFromPurge = false
                // Recompute the counts from the local rows.
                FolderManager.singleton().updateCountsFromDB(folderName)
            } else {
                if (serverTotalCount >= 0) {
                    // Example: server 500 and cached 300 store a count of 500, so the folder shows
                    // the server total while caching continues.
                    folderObj.mFolderMsgCount = maxOf(serverTotalCount.toLong(), cachedCountAfter.toLong())
                }
                CacheManager.singleton().folderUpdateStatusRecord(folderObj)
                FolderManager.singleton().notifyDataChanges()
            }

            // Only flag changes or deletions from a full scan trigger a reload; new headers for
            // the current folder are appended in fetchAndStoreHeaderBatch instead.
            if (!hadError && (updatedFlags.isNotEmpty() || deletedUids.isNotEmpty())) {
                val isCurrent = folderName.equals(FolderManager.singleton().getCurrentFolderPath(), ignoreCase = true)
                if (isCurrent) {
                    withContext(Dispatchers.Main) {
                        MessageManager.singleton().reloadMessagesInBackground("sync warm-up(sync)")
                    }
                }
            }
        }

        /**
         * Fetch headers in parallel chunks and write to DB as each chunk completes.
         * Splits into N parallel chunks where N matches available connection budget.
         */
        private suspend fun fetchAndStoreNewHeaderBatches(
            pool: ImapConnectionPool,
            folderName: String,
            realPath: String,
            newUids: LongArray,
            priority: ImapConnectionPool.Priority
        ) {
            // Ceiling division: 230 UIDs give 5 batches.
            val totalBatches = (newUids.size + HEADER_BATCH_SIZE - 1) / HEADER_BATCH_SIZE
            // Example: 230 UIDs and a budget of 4 give 4 workers with 58 UIDs each, so chunks of
            // 58, 58, 58 and 56.
            val workers = minOf(pool.nonUserConnectionBudget, totalBatches)

            // With a budget of 0, no header is fetched in this pass.
            if (workers <= 0) return

            val uidsPerWorker = (newUids.size + workers - 1) / workers

            // coroutineScope waits for every chunk; a failure in one child cancels its siblings
            // and is rethrown to the caller.
            coroutineScope {
                for (i in 0 until workers) {
                    val offset = i * uidsPerWorker
                    val count = minOf(uidsPerWorker, newUids.size - offset)
                    // Skips a worker whose offset lands at or past the end of the array.
                    if (count <= 0) continue

                    val chunk = newUids.copyOfRange(offset, offset + count)
                    launch {
                        fetchHeaderChunk(pool, folderName, realPath, chunk, priority)
                    }
                }
            }
        }

        /** Fetch envelope+flags for a chunk of UIDs and store in DB immediately */
        suspend fun fetchHeaderChunk(
            pool: ImapConnectionPool,
            folderName: String,
            realPath: String,
            uids: LongArray,
            priority: ImapConnectionPool.Priority
        ) {
            // An empty chunk returns before any pool connection is taken.
            if (uids.isEmpty()) return

            // Reopened, as for the scan: a pooled connection that opened the folder before new
            // mail arrived answers a UID FETCH of the new UIDs with nothing.
            pool.withFolder(realPath, Folder.READ_ONLY, forceReopen = true, priority = priority, opTimeoutMs = ImapConnectionPool.BULK_OP_TIMEOUT_MS) { folder ->
                val uidFolder = folder as UIDFolder

                val messages = uidFolder.getMessagesByUID(uids)

                // The chunk is split into 50-message batches, with a cancellation check between
                // them; each batch is stored as soon as it is fetched.
                for (batch in messages.toList().chunked(HEADER_BATCH_SIZE)) {
                    coroutineContext.ensureActive()

                    val batchArray = batch.toTypedArray<Message>()
                    val fetched = fetchAndStoreHeaderBatch(folder, uidFolder, batchArray, folderName)
                    android.util.Log.d(TAG, "Header chunk: $fetched/${batchArray.size} new msgs in $folderName")
                }
            }
        }

        /**
         * Fetch envelopes for [batch] messages, convert, and insert into DB.
         * Returns the number of successfully processed messages.
         */
        suspend fun fetchAndStoreHeaderBatch(
            folder: Folder,
            uidFolder: UIDFolder,
            batch: Array<Message>,
            folderName: String
        ): Int {
            // An empty batch returns 0 without a server round trip.
            if (batch.isEmpty()) return 0

            try {
                val fetchStart = System.currentTimeMillis()
                val fp = FetchProfile()
                fp.add(FetchProfile.Item.ENVELOPE)
                fp.add(FetchProfile.Item.FLAGS)
                fp.add(FetchProfile.Item.CONTENT_INFO)
                // BODYSTRUCTURE is fetched so cheapAttachmentHint can decide from the structure
                // without downloading parts.
                fp.add("BODYSTRUCTURE")
                fp.add(FetchProfile.Item.SIZE)
                fp.add(UIDFolder.FetchProfileItem.UID)
                fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE)
                // All items are fetched for the whole batch in one call, so the getters below read
                // prefetched data.
                folder.fetch(batch, fp)
                val fetchMs = System.currentTimeMillis() - fetchStart
                android.util.Log.i(TAG, "Header batch: ${batch.size} msgs in $folderName fetched in ${fetchMs}ms")

                val buildStart = System.currentTimeMillis()
                val fetchedMessages = mutableListOf<ImapSessionManager.FetchedMessage>()
                for (msg in batch) {
                    val uid = try { uidFolder.getUID(msg) } catch (_: Exception) { -1L }
                    // A message whose UID cannot be read is skipped and not counted.
                    if (uid == -1L) continue  // Skip messages without valid UID
                    try {
                        val flags = MailFlag.fromJakartaFlags(msg.flags)
                        // The received date is used when present, otherwise the sent date.
                        val date = msg.receivedDate ?: msg.sentDate
                        val size = msg.size
                        // Each address field is read on its own, so a malformed header costs only
                        // that field, which becomes null.
                        val from = try { MailAddress.fromInternetAddresses(msg.from) } catch (_: Exception) { null }
                        val to = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.TO)) } catch (_: Exception) { null }
                        val cc = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.CC)) } catch (_: Exception) { null }
                        val bcc = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.BCC)) } catch (_: Exception) { null }
                        val replyTo = try { MailAddress.fromInternetAddresses(msg.replyTo) } catch (_: Exception) { null }
                        val subject = msg.subject

                        // Cheap attachment hint from BODYSTRUCTURE; parts are not parsed here.
                        val hasAtt = ImapSessionManager.cheapAttachmentHint(msg)

                        fetchedMessages.add(
                            ImapSessionManager.FetchedMessage(
                                uid,
                                flags,
                                date,
                                size,
                                emptyMap(),
                                from,
                                to,
                                cc,
                                bcc,
                                replyTo,
                                subject,
                                emptyList(),
                                hasAtt
                            )
                        )
                    } catch (e: MessageRemovedException) {
                        // A message expunged since the fetch is skipped; the rest of the batch
                        // goes on.
                        android.util.Log.d(TAG, "Skipping expunged msg uid=$uid")
                    } catch (e: FolderClosedException) {
                        // FolderClosedException is rethrown here and again by the outer handler,
                        // so a closed folder aborts the batch and reaches the caller.
                        throw e
                    } catch (e: Exception) {
                        android.util.Log.e(TAG, "Failed to process message uid=$uid", e)
                    }
                }
                val buildMs = System.currentTimeMillis() - buildStart
                android.util.Log.i(TAG, "Header batch build: ${batch.size} msgs in $folderName, total build=${buildMs}ms of which parseParts=0ms")

                // Nothing usable means no cache write and no UI update.
                if (fetchedMessages.isEmpty()) return 0

                coroutineContext.ensureActive()
                val messageViews = fetchedMessages.map { fm ->
                    com.belrivik.myearthlink.presentation.mail.models.Message(fm, folderName)
                }
                // Rows go to the cache first; the visible list is extended only when this folder
                // is the current one.
                CacheManager.singleton().messageAddToDbList(messageViews, folderName)
                if (folderName.equals(FolderManager.singleton().getCurrentFolderPath(), ignoreCase = true)) {
                    MessageManager.singleton().appendSyncedBatchToCurrentList(messageViews)
                }
                return fetchedMessages.size

            } catch (e: CancellationException) { throw e }
            catch (e: FolderClosedException) { throw e }
            catch (e: Exception) {
                android.util.Log.e(TAG, "Header fetch/store failed for $folderName batch: ${e.message}")
                // Any other failure drops the whole batch and returns 0, so callers count nothing
                // for it.
                return 0
            }
        }

        /**
         * Progressively load folder contents.
         * Splits the message range across N parallel workers, each paging its own
         * sequence range through fetchAndStoreHeaderBatch so the UI updates as
         * chunks complete.
         */
        suspend fun loadFolderProgressive(
            pool: ImapConnectionPool,
            folder: Folder,
            uidFolder: UIDFolder,
            folderName: String,
            realPath: String,
            count: Int,
            cachedUids: Set<Long>,
            priority: ImapConnectionPool.Priority
        ) {
            // With fewer than 50 cached UIDs the UID prefetch is skipped and every header in a
            // range is fetched; e.g. 10 cached UIDs skip the filter, 80 keep it.
            val preSelectPrefetch = cachedUids.size < PROGRESSIVE_THRESHOLD
            // Example: 1000 messages give 20 chunks of 50.
            val totalChunks = (count + HEADER_BATCH_SIZE - 1) / HEADER_BATCH_SIZE
            // Background work uses a single worker; other priorities use the
            // pool's non-user connection budget.
            val desiredWorkers = if (priority == ImapConnectionPool.Priority.BACKGROUND) 1
                                 else pool.nonUserConnectionBudget
            // Background priority uses one worker; at least 1 worker is used even when count is 0.
            val workerCount = minOf(desiredWorkers, totalChunks).coerceAtLeast(1)

            // A single pass over 1 to count runs when only one worker is available or the folder
            // holds 50 or fewer messages.
            if (workerCount <= 1 || count <= PROGRESSIVE_THRESHOLD) {
                val loaded = pageFolderRange(
                    pool, folder, uidFolder, folderName, cachedUids,
                    startSeq = 1, endSeq = count, skipUidPrefetch = preSelectPrefetch
                )
                android.util.Log.d(TAG, "Folder $folderName: PROGRESSIVE loaded $loaded new (single)")
            } else {
                // Parallel workers — each handles a range of sequence numbers.
                val rangeSize = (count + workerCount - 1) / workerCount
                // Atomic because the workers add their counts concurrently.
                val totalNew = AtomicInteger(0)

                coroutineScope {
                    for (i in 0 until workerCount) {
                        // Example: count 1000 and 3 workers give rangeSize 334, so ranges 1 to
                        // 334, 335 to 668 and 669 to 1000; every worker uses the same open Folder
                        // passed in.
                        val startSeq = 1 + (i * rangeSize)
                        val endSeq = minOf(startSeq + rangeSize - 1, count)
                        // Skips a worker whose start lies past the last message.
                        if (startSeq > count) continue

                        launch {
                            val loaded = pageFolderRange(
                                pool, folder, uidFolder, folderName, cachedUids,
                                startSeq, endSeq, skipUidPrefetch = preSelectPrefetch
                            )
                            totalNew.addAndGet(loaded)
                        }
                    }
                }

                android.util.Log.d(TAG, "Folder $folderName: PROGRESSIVE loaded ${totalNew.get()} new " +
                    "(parallel workers=$workerCount)")
            }
        }

        /**
         * Iterate a contiguous sequence-number range of an already-open folder,
         * pulling new (uncached) messages in chunks of HEADER_BATCH_SIZE, newest
         * first within the range, writing each chunk to the DB as it completes.
         * Returns the count of messages newly persisted.
         */
        suspend fun pageFolderRange(
            pool: ImapConnectionPool,
            folder: Folder,
            uidFolder: UIDFolder,
            folderName: String,
            cachedUids: Set<Long>,
            startSeq: Int,
            endSeq: Int,
            skipUidPrefetch: Boolean
        ): Int {
            var loaded = 0
            // Walks downward from endSeq, so the newest messages in the range are fetched first.
            var remaining = endSeq
            while (remaining >= startSeq) {
                coroutineContext.ensureActive()
                // Stops paging when the user logs out or the shared folder has been closed.
                if (!AILoginManager.isLoggedIn() || !folder.isOpen) break
                // Yield to user-initiated work on the pool.
                if (pool.hasActiveUserWork()) {
                    android.util.Log.d(TAG, "Folder $folderName: yielding progressive paging to user action")
                    // Breaking returns the count loaded so far; the rest of the range is left for
                    // a later pass.
                    break
                }
                // Example: range 1 to 120 pages 71 to 120, then 21 to 70, then 1 to 20.
                val chunkStart = maxOf(startSeq, remaining - HEADER_BATCH_SIZE + 1)
                val chunk = folder.getMessages(chunkStart, remaining)

                val toFetch: Array<Message> = if (skipUidPrefetch) {
                    // Without the UID filter, cached messages in the chunk are fetched and passed
                    // to the store again.
                    chunk.reversedArray()
                } else {
                    val uidProfile = FetchProfile()
                    uidProfile.add(UIDFolder.FetchProfileItem.UID)
                    folder.fetch(chunk, uidProfile)
                    // Drops messages whose UID cannot be read and those already cached, keeping
                    // newest-first order.
                    val filtered = chunk.reversedArray().filter { msg ->
                        val uid = try { uidFolder.getUID(msg) } catch (_: Exception) { -1L }
                        uid != -1L && uid !in cachedUids
                    }.toTypedArray()
                    filtered
                }

                if (toFetch.isNotEmpty()) {
                    val fetched = fetchAndStoreHeaderBatch(folder, uidFolder, toFetch, folderName)
                    loaded += fetched
                }

                // Moves down by the full chunk size, not by how many were fetched, so cached
                // messages still advance the range.
                remaining -= chunk.size
            }
            return loaded
        }


        /**
         * Uses the current folder path, whatever folder that is; a placeholder record is created
         * in the cache and added to the in-memory list only when no record exists yet.
         */
        fun ensureInboxRecord() {
            val currentFolderPath = FolderManager.singleton().getCurrentFolderPath()
            if (FolderManager.singleton().getFolderData(currentFolderPath) == null) {
                android.util.Log.i(TAG, "Creating placeholder DB record for $currentFolderPath")
                val placeholder = FolderManager.FolderRecord(currentFolderPath)
                CacheManager.singleton().folderCreateNewRecord(placeholder)
                FolderManager.singleton().dbFolders.add(placeholder)
            }
        }

        /**
         * Pre-fetches uncached body parts sequentially, in at most 20 batches
         * and up to 200 parts. Yields between fetches to keep the UI responsive.
         */
        suspend fun fetchUncachedBodyParts(pool: ImapConnectionPool) {
            android.util.Log.d(TAG, "Starting body part caching...")
            // Counts parts fetched and stored successfully; failed parts are not counted.
            var totalFetched = 0
            val MAX_BODY_PARTS = 200
            var batchesChecked = 0

            // At most 20 rounds, each asking the cache for the next set of uncached parts.
            while (batchesChecked < 20) {
                batchesChecked++
                // Fetch next batch of uncached parts from DB
                val textPartsToFetch = ArrayList<ELMailPartInfo>()
                val inlinePartsToFetch = ArrayList<ELMailPartInfo>()
                CacheManager.singleton().messageGetNextPartsToCache(textPartsToFetch, inlinePartsToFetch)

                // Empty lists from the cache mean nothing is left, which ends caching early.
                if (textPartsToFetch.isEmpty() && inlinePartsToFetch.isEmpty()) {
                    android.util.Log.d(TAG, "Body caching complete. Total parts fetched: $totalFetched")
                    return
                }

                // Fetch each text part sequentially
                for (part in textPartsToFetch) {
                    // The 100 ms pause follows only a successful fetch.
                    if (fetchAndCachePart(pool, part)) {
                        totalFetched++
                        delay(100) // Yield between fetches
                    }
                }

                // Fetch each inline part sequentially
                for (part in inlinePartsToFetch) {
                    if (fetchAndCachePart(pool, part)) {
                        totalFetched++
                        delay(100)
                    }
                }

                // The limit is checked only after a whole round, so the total can exceed 200; e.g.
                // 190 fetched plus a round of 30 gives 220 before stopping.
                if (totalFetched >= MAX_BODY_PARTS) {
                    android.util.Log.d(TAG, "Reached body fetch limit ($totalFetched parts)")
                    break
                }
            }
        }

        /**
         * Fetch missing body parts for a specific folder on-demand.
         */
        suspend fun fetchUncachedBodyPartsForFolder(pool: ImapConnectionPool, folderName: String) {
            // Returns at once when the folder has no record.
            val folderObj = FolderManager.singleton().getFolderData(folderName) ?: return

            val textPartsToFetch = ArrayList<ELMailPartInfo>()
            val inlinePartsToFetch = ArrayList<ELMailPartInfo>()
            // This is the same next-parts query the full sync uses, so only parts of this folder
            // that appear in that result are fetched.
            CacheManager.singleton().messageGetNextPartsToCache(textPartsToFetch, inlinePartsToFetch)

            // Filter to only parts belonging to this folder
            val folderTextParts = textPartsToFetch.filter { it.mFolderId == folderObj.mId }
            val folderInlineParts = inlinePartsToFetch.filter { it.mFolderId == folderObj.mId }

            android.util.Log.d(TAG, "Fetching ${folderTextParts.size} text + ${folderInlineParts.size} inline parts for $folderName")

            for (part in folderTextParts) {
                if (fetchAndCachePart(pool, part)) {
                    delay(100) // Brief yield between fetches
                }
            }
            for (part in folderInlineParts) {
                if (fetchAndCachePart(pool, part)) {
                    delay(100)
                }
            }
        }

        /**
         * Returns false when the part's folder record, the message or its bytes cannot be found,
         * or the fetch fails; true only after the bytes were written to the cache.
         */
        private suspend fun fetchAndCachePart(pool: ImapConnectionPool, part: ELMailPartInfo): Boolean {
            val folderObj = FolderManager.singleton().getFolderData(part.mFolderId) ?: return false

            try {
                // Not reopened, unlike the header paths; the timeout is 900,000 ms (15 minutes),
                // and a null result from the block returns false.
                val data = pool.withFolder(FolderManager.singleton().getRealFolderPath(folderObj.mFolderName), Folder.READ_ONLY, priority = ImapConnectionPool.Priority.BACKGROUND, opTimeoutMs = 15L * 60L * 1000L) { folder ->
                    val uidFolder = folder as UIDFolder
                    // A missing UID or a message that is not a MimeMessage yields null.
                    val message = uidFolder.getMessageByUID(part.mUid) as? MimeMessage
                        ?: return@withFolder null

                    extractPartByPath(message, part.mPartId)
                } ?: return false

                // Checked before writing, so a cancelled job does not store the fetched part.
                coroutineContext.ensureActive()

                // The part object passed in is updated in place before it is written.
                part.mData = data
                CacheManager.singleton().messageAddOrUpdateTextParts(listOf(part))
                return true
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) {
                android.util.Log.w(TAG, "Failed to fetch part ${part.mPartId} for UID ${part.mUid}: ${e.message}")
                return false
            }
        }

        /**
         * Walks a dotted, 1-based part path (e.g. "1.2") through the message's
         * multipart tree and returns the raw bytes of the addressed part, or null.
         */
        fun extractPartByPath(message: MimeMessage, partId: String): ByteArray? {
            try {
                // "1.2" becomes indices 0 and 1; a non-numeric segment, including an empty partId,
                // throws NumberFormatException and returns null, and "0" gives index -1, whose
                // getBodyPart call throws and also returns null.
                val indices = partId.split(".").map { it.toInt() - 1 }
                var part: Part = message
                for (i in indices.indices) {
                    val index = indices[i]
                    // If reading the content throws, the part is treated as a leaf.
                    val content = try { part.content } catch (_: Exception) { null }
                    if (content is Multipart) {
                        if (index < content.count) {
                            part = content.getBodyPart(index)
                            continue
                        }
                        return null
                    }
                    // A leaf reached before the last index means the path goes deeper than the
                    // tree, so null; at the last index its bytes are returned. Example: "1" on a
                    // single-part message returns the message's own bytes.
                    return if (i == indices.size - 1) part.dataHandler?.inputStream?.readBytes() else null
                }
                // Reached after descending through every index, when the last step landed on a
                // multipart child; that child's raw bytes are returned.
                return part.dataHandler?.inputStream?.readBytes()
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun disconnect() {
            // The cached pool is the object taken from the message manager's IMAP session, so
            // resetAll acts on that shared pool; with no cached pool this does nothing.
            syncConnectionPool?.resetAll(true)
            syncConnectionPool = null
        }

        /**
         * Stop all sync jobs, disconnect, and reset state to initial values.
         */
        @JvmStatic
        fun reset() {
            // The old scope is cancelled first so its jobs stop, and the new scope is in place
            // before the flags are cleared, so a startFullSync made afterwards launches on it and
            // the old jobs' finally blocks see a different scope and leave the flags alone.
            android.util.Log.i(TAG, "Full reset — cancelling all sync jobs and resetting pool")
            scope.cancel()
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            disconnect()
            isSyncing.set(false)
            isPhase1Syncing.set(false)
            MessageManager.singleton().setBackgroundSyncing(false)
            _syncState.value = MailSyncState()
        }
    }
}
