/*
 * Reads a folder's UID validity, UID next and message count, then copies each selected server
 * message's UID and flags into the caller's lists. It picks one of three paths: an incremental
 * fetch of UIDs at or above the stored UID next, a scan over the whole folder or over a
 * limit-bounded window, or a hand-off to MailBackgroundSyncManager.loadFolderProgressive when more
 * than 50 messages are uncached. Results go back through the Ref holders and mutable lists the
 * caller passes in, and the caller reads them after this returns. If the UID validity has changed,
 * the folder's cached messages are purged first and the cache is treated as empty. Deletions and
 * flag changes found by the window scan are written to CacheManager, and the stored UID validity
 * is saved last.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.UIDFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The four output lists are only appended to, never cleared, so any entries already in syncAllUids
 * also count as server UIDs in the deletion check.
 */
internal suspend fun syncFolderHeadersForFolder(
        folder: Folder,
        syncUidValidity: kotlin.jvm.internal.Ref.LongRef,
        syncUidNext: kotlin.jvm.internal.Ref.LongRef,
        serverMsgCount: kotlin.jvm.internal.Ref.IntRef,
        folderRecord: kotlin.jvm.internal.Ref.ObjectRef<com.belrivik.myearthlink.presentation.mail.managers.FolderManager.FolderRecord?>,
        folderName: String,
        preCachedUids: Set<Long>,
        forceFullScan: Boolean,
        limit: Int,
        syncAllUids: ArrayList<com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.UidFlagInfo>,
        newUidsToFetch: ArrayList<Long>,
        pool: ImapConnectionPool,
        realPath: String,
        priority: ImapConnectionPool.Priority,
        didFullScan: kotlin.jvm.internal.Ref.BooleanRef,
        preCachedFlagsMap: Map<Long, Int>,
        postFlagUpdates: ArrayList<Pair<Long, Int>>,
        postDeleteUids: ArrayList<Long>,
        flagDeleteApplied: kotlin.jvm.internal.Ref.BooleanRef
    ) {
            // The folder must implement UIDFolder, or this cast throws before anything is
            // recorded.
            val uidFolder = folder as UIDFolder
            syncUidValidity.element = uidFolder.getUIDValidity()
            syncUidNext.element = uidFolder.getUIDNext()
            val msgCount = folder.getMessageCount()
            serverMsgCount.element = msgCount
            // An empty folder takes the full path below, so stored UIDs are removed as deletions
            // and UID validity is persisted.

            var effectiveCachedUids = preCachedUids

            // A positive stored validity that differs from the server's means stored UIDs no
            // longer name the same messages, so cached messages are deleted, the record is marked
            // as recovering and the new validity is saved; a stored 0 skips this.
            val folderRec = folderRecord.element
            if (folderRec != null && folderRec.mUidValidity > 0 &&
                folderRec.mUidValidity != syncUidValidity.element) {
                android.util.Log.w("MailBackgroundSync",
                    "UID Validity mismatch for $folderName (stored=${folderRec.mUidValidity}, server=${syncUidValidity.element}). Purging cache!")
                CacheManager.singleton().messageDeleteFromDbByFolder(folderRec.mId)
                folderRec.mIsRecoveringFromPurge = true
                folderRec.mUidValidity = syncUidValidity.element
                CacheManager.singleton().folderUpdateStatusRecord(folderRec)
                // An empty cache rules out the incremental path, which needs cached UIDs.
                effectiveCachedUids = emptySet()
            }

            val headerFetchProfile = FetchProfile().apply {
                add(UIDFolder.FetchProfileItem.UID)
                add(FetchProfile.Item.FLAGS)
            }

            // A missing record or UID next gives 0, which also rules out the incremental path.
            val lastSavedUidNext = folderRec?.mUidNext ?: 0L
            // A folder with no recorded reconcile reads 0, so the elapsed value is the current
            // epoch time and a full reconcile is due; otherwise one is due once the elapsed
            // milliseconds exceed 300,000.
            val daysSinceFull = System.currentTimeMillis() -
                (MailBackgroundSyncManager.lastFullReconcileAt[folderName] ?: 0L)
            val shouldTryFullReconcile = forceFullScan || daysSinceFull > 300_000L

            // The incremental path needs a non-empty folder, no limit, a known UID next, a
            // non-empty cache not recovering from a purge, and no full reconcile due.
            if (msgCount > 0 && limit <= 0 && lastSavedUidNext > 0 && folderRec != null &&
                !folderRec.mIsRecoveringFromPurge &&
                effectiveCachedUids.isNotEmpty() && !shouldTryFullReconcile) {

                val incomingMessages = try {
                    // -1 asks for every UID from lastSavedUidNext to the end; on failure no
                    // messages come back, so this run records nothing new.
                    uidFolder.getMessagesByUID(lastSavedUidNext, -1L)
                } catch (uidFetchError: Exception) {
                    android.util.Log.w("MailBackgroundSync",
                        "Incremental UID fetch failed for $folderName, full-scan next time: ${uidFetchError.message}")
                    emptyArray<Message>()
                }

                if (incomingMessages.isNotEmpty()) {
                    // A single fetch loads UID and flags for the whole batch rather than one round
                    // trip per message.
                    folder.fetch(incomingMessages, headerFetchProfile)
                    for (updatedMessage in incomingMessages.reversedArray()) {
                        try {
                            val msgUid = uidFolder.getUID(updatedMessage)
                            // An IMAP n:* range still returns the highest message when no UID
                            // reaches n, so lower UIDs are dropped here.
                            if (msgUid >= lastSavedUidNext) {
                                val mailFlags = MailFlag.fromJakartaFlags(updatedMessage.flags)
                                syncAllUids.add(ImapSessionManager.UidFlagInfo(msgUid, mailFlags, null, 0))
                                if (!effectiveCachedUids.contains(msgUid)) newUidsToFetch.add(msgUid)
                            }
                        } catch (e: Exception) { /* skip bad message */ }
                    }
                }
                android.util.Log.d("MailBackgroundSync",
                    "Folder $folderName: INCREMENTAL New=${newUidsToFetch.size} (uid>=${lastSavedUidNext})")
            } else if (limit > 0 || msgCount - effectiveCachedUids.size <= 50) {
                // Only an unlimited scan sees the whole folder, so only it counts as a full scan.
                if (limit <= 0) didFullScan.element = true
                // Example: msgCount 500 and limit 100 give messages 401..500; a limit of 600
                // clamps the start to 1.
                val windowStart = if (limit > 0) maxOf(1, msgCount - limit + 1) else 1
                val fullMessageList = folder.getMessages(windowStart, msgCount)

                if (fullMessageList.isNotEmpty()) folder.fetch(fullMessageList, headerFetchProfile)

                // Reversed so the highest sequence numbers come first; a message whose UID or
                // flags can't be read is skipped.
                for (updatedMessage in fullMessageList.reversedArray()) {
                    try {
                        val msgUid = uidFolder.getUID(updatedMessage)
                        val mailFlags = MailFlag.fromJakartaFlags(updatedMessage.flags)
                        syncAllUids.add(ImapSessionManager.UidFlagInfo(msgUid, mailFlags, null, 0))
                        if (!effectiveCachedUids.contains(msgUid)) newUidsToFetch.add(msgUid)
                    } catch (e: Exception) { /* skip bad message */ }
                }

                val serverUidSet = syncAllUids.map { it.uid }.toSet()
                // A limited window sees only part of the folder, so UIDs missing from it are not
                // treated as deletions.
                if (limit <= 0) {
                    for (uid in effectiveCachedUids) {
                        if (!serverUidSet.contains(uid)) postDeleteUids.add(uid)
                    }
                }
                for (infoObj in syncAllUids) {
                    // UIDs absent from the cached flag map are new and get no flag update.
                    val oldFlags = preCachedFlagsMap[infoObj.uid]
                    if (oldFlags != null && oldFlags != infoObj.flags) {
                        postFlagUpdates.add(Pair(infoObj.uid, infoObj.flags))
                    }
                }
                android.util.Log.d("MailBackgroundSync",
                    "Folder $folderName: FULL New=${newUidsToFetch.size}, Deleted=${postDeleteUids.size}, FlagUpdates=${postFlagUpdates.size}")
            } else {
                // This path fills neither postDeleteUids nor postFlagUpdates here.
                MailBackgroundSyncManager.loadFolderProgressive(
                    pool, folder, uidFolder, folderName,
                    realPath, msgCount, effectiveCachedUids, priority
                )
            }

            if (folderRec != null && (postDeleteUids.isNotEmpty() || postFlagUpdates.isNotEmpty())) {
                // Throws CancellationException if the coroutine was cancelled, before any cache
                // write happens.
                currentCoroutineContext().ensureActive()
                if (limit <= 0 && postDeleteUids.isNotEmpty()) {
                    CacheManager.singleton().messageDeleteFromDbByUid(
                        folderRec, postDeleteUids.toLongArray()
                    )
                }
                if (postFlagUpdates.isNotEmpty()) {
                    CacheManager.singleton().messageUpdateHeaderFlags(folderRec.mId, postFlagUpdates)
                }
                // Set whenever this block runs, telling the caller that cached rows changed.
                flagDeleteApplied.element = true
                // Only the folder currently shown is refreshed, matched case-insensitively, with
                // the refresh run on the main dispatcher.
                if (folderName.equals(
                        FolderManager.singleton().currentFolderPath,
                        ignoreCase = true
                    )
                ) {
                    withContext(Dispatchers.Main) { refreshMessageListAfterSync() }
                }
            }

            // Persist the folder's uidValidity so the next sync knows the state
            if (folderRec != null && syncUidValidity.element > 0 && folderRec.mId > 0) {
                // Skipped when the record has no positive id or the server reported a validity of
                // 0 or less.
                folderRec.mUidValidity = syncUidValidity.element
                CacheManager.singleton().folderUpdateStatusRecord(folderRec)
            }
    }
