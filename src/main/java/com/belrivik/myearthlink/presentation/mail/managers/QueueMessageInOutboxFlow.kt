/*
 * Queues a message by adding it to the cached Outbox folder list, then calls checkOutbox on the
 * main thread, so the Outbox holds it first.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager.FolderRecord
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageManager.queueMessageInOutboxFlow(message: Message) {
    CacheManager.singleton().messageAddToDbList(listOf(message), FolderRecord.sOutbox.mFolderName)
    withContext(Dispatchers.Main) { checkOutbox() }
}
