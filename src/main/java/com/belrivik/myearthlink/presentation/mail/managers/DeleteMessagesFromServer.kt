/*
 * Deletes messages by UID on the server through the IMAP session, suspends until it reports back,
 * refreshes the source folder's status, then reports success or failure to the callback on the
 * main thread.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun MessageManager.deleteMessagesFromServer(
    fromFolder: FolderManager.FolderRecord?,
    folderName: String,
    messageUids: LongArray,
    callback: OperationCallback?,
) {
    try {
        val realFolderPath = FolderManager.singleton().getRealFolderPath(folderName)
        // Suspends until the IMAP session reports the delete result
        suspendCancellableCoroutine<Unit> { continuation ->
            imapSession().deleteMessages(realFolderPath, messageUids, DeleteMessagesCallback(continuation))
        }
        // Skipped when no source folder record is given.
        if (fromFolder != null) {
            FolderManager.singleton().updateFolderStatus(fromFolder, null)
        }
        withContext(Dispatchers.Main) { deleteMessagesSucceeded(callback) }
    } catch (ex: Exception) {
        // Any failure, whether in path lookup, the delete or the status update, reaches the
        // callback as failed.
        Log.e("MessageManager", "Failed to delete messages from server", ex)
        withContext(Dispatchers.Main) { deleteMessagesFailed(callback, ex) }
    }
}
