package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.models.Message

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Creates Message objects from fetched IMAP data, writes them to the cache database,
 * and hands the list on to the main thread.
 * Checks for cancellation after the database write.
 */
suspend fun MessageManager.storeFetchedMessages(
    folderName: String,
    fetchedMessages: List<ImapSessionManager.FetchedMessage>
) {
    // A null folder record leaves every message with its default folder id.
    val fd = FolderManager.singleton().getFolderData(folderName)
    val messages = fetchedMessages.map { fm ->
        Message(fm, folderName).also { msg ->
            if (fd != null) msg.mFolderId = fd.mId
        }
    }
    CacheManager.singleton().messageAddToDbList(messages, folderName)
    // Cancellation is checked only after the cache write, so a cancelled fetch still stores
    // messages but skips the UI update.
    currentCoroutineContext().ensureActive()
    withContext(Dispatchers.Main) { appendMessageBatch(messages) }
}
