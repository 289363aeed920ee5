/*
 * Moves messages between folders and keeps the local cache and UI in step with the IMAP server. It
 * refreshes both folders' status records, deletes the messages from the source cache, then
 * suspends until the server move calls back, and only then reports success on the main thread. The
 * moved UIDs are added to mMovingUids under the lowercased source name, the cache moves them, and
 * both folders resync; clearMoveProtection removes the UIDs once the source resync ends. A failure
 * before the server move reports to the callback and resyncs the source folder.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager.FolderRecord
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun MessageManager.moveMessagesFlow(
    fromFolder: FolderRecord,
    toFolder: FolderRecord,
    messages: List<Message>,
    uids: LongArray,
    callback: OperationCallback?
) {
    // Separates failures after the server accepted the move, which are not reported as failed,
    // from failures before it.
    var serverMoved = false
    try {
        CacheManager.singleton().folderUpdateStatusRecord(fromFolder)
        CacheManager.singleton().folderUpdateStatusRecord(toFolder)
        // Rows are removed before the server call, and the failure path resyncs the source folder
        // to bring them back.
        messages.forEach { CacheManager.singleton().messageDeleteFromDB(it.uid, fromFolder) }
        // Suspends until MoveMessagesCallback resumes the continuation; if it resumes with an
        // exception, control reaches the catch with serverMoved still false.
        suspendCancellableCoroutine<Unit> { continuation ->
            imapSession().moveMessages(
                FolderManager.singleton().getRealFolderPath(fromFolder.mFolderName),
                uids,
                FolderManager.singleton().getRealFolderPath(toFolder.mFolderName),
                MoveMessagesCallback(continuation)
            )
        }
        serverMoved = true
        withContext(Dispatchers.Main) { callback?.succeeded() }

        // Protect the moved UIDs in the source folder until its resync completes
        synchronized(mLock) {
            val key = fromFolder.mFolderName.lowercase()
            // Example: moving UIDs 5 and 7 out of "INBOX" adds both to the set under "inbox",
            // alongside any UIDs still held there by earlier moves.
            mMovingUids.getOrPut(key) { mutableSetOf() }.addAll(uids.toSet())
        }
        CacheManager.singleton().messageMoveLocal(uids, fromFolder, toFolder)
        val currentFolder = FolderManager.singleton().currentFolderData
        // Compared case-insensitively; if another folder is on screen, the change shows only
        // through the cache and notifyDataChanges.
        if (toFolder.mFolderName.equals(currentFolder?.mFolderName, ignoreCase = true)) {
            Log.i("MessageManager", "Instant UI insertion for ${uids.size} messages into current folder")
            withContext(Dispatchers.Main) { moveMessagesToFolder(messages, toFolder) }
        }
        CacheManager.singleton().folderUpdateStatusRecord(fromFolder)
        CacheManager.singleton().folderUpdateStatusRecord(toFolder)
        FolderManager.singleton().notifyDataChanges()
        delay(1000L)

        // The source job is kept so that protection is cleared only after that resync finishes;
        // the destination resync is not tracked.
        val sourceSyncJob = startFetchMessages(fromFolder.mFolderName)
        mOperationScope.launch { clearMoveProtection(sourceSyncJob, uids, fromFolder) }
        startFetchMessages(toFolder.mFolderName)
    } catch (cancellation: CancellationException) {
        // Rethrown so that a cancelled coroutine is not reported as a failed move.
        throw cancellation
    } catch (error: Exception) {
        Log.e("MessageManager", "Failed to move messages", error)
        if (serverMoved) {
            // The server already holds the move; resync both folders so the cache follows it.
            val sourceSyncJob = startFetchMessages(fromFolder.mFolderName)
            mOperationScope.launch { clearMoveProtection(sourceSyncJob, uids, fromFolder) }
            startFetchMessages(toFolder.mFolderName)
            // Returns without calling the callback, because succeeded() was already delivered.
            return
        }
        withContext(Dispatchers.Main) { reportMoveFailure(callback, error) }
        // Removes only these UIDs and leaves UIDs from other moves out of the same folder in
        // place.
        synchronized(mLock) {
            val key = fromFolder.mFolderName.lowercase()
            mMovingUids[key]?.removeAll(uids.toSet())
        }
        // Resync the source folder so locally removed copies come back from the server.
        startFetchMessages(fromFolder.mFolderName)
    }
}
