/*
 * Finishes appending a message to a folder. On success it stores the message in the local cache on
 * an IO coroutine in the manager's scope. It then switches to the main thread to recount that
 * folder from the database, notify folder listeners and report success to the wrapped callback.
 * Failures pass straight through to that callback.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.AppendCallback
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback for message append operations.
 */
class AppendMessageCallback(
    private val message: Message, 
    private val manager: MessageManager, 
    private val folder: FolderManager.FolderRecord, 
    private val callback: OperationCallback
) : AppendCallback {
    override fun succeededWithUid(newUid: Long) {
        // The server-assigned UID is set before succeeded() caches the message, so the stored row
        // carries the new UID.
        message.updateUid(newUid)
        succeeded()
    }

    override fun succeeded() {
        manager.mManagerScope.launch(Dispatchers.IO) {
            CacheManager.singleton().messageAddToDbList(listOf(message), folder.mFolderName)
            withContext(Dispatchers.Main) {
                FolderManager.singleton().updateCountsFromDB(folder.mFolderName)
                FolderManager.singleton().notifyDataChanges()
                callback.succeeded()
            }
        }
    }

    override fun failed(e: ELMailException) {
        callback.failed(e)
    }
}
