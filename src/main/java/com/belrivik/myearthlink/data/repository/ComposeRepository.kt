/*
 * Declares suspend operations to send, queue, save as draft or delete mail messages and download
 * an attachment part, each reporting only success or failure through Result<Unit>.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message

interface ComposeRepository {
    suspend fun sendMessage(message: Message, flags: Int): Result<Unit>
    suspend fun queueMessage(message: Message, flags: Int): Result<Unit>
    /**
     * Takes the draft's raw bytes separately from the Message, plus the folder record to save
     * into.
     */
    suspend fun saveDraft(message: Message, messageData: ByteArray, folder: FolderManager.FolderRecord, flags: Int): Result<Unit>
    suspend fun deleteMessages(messages: List<Message>, folder: FolderManager.FolderRecord): Result<Unit>
    suspend fun downloadAttachment(part: Message.ELMailPartInfo): Result<Unit>
}
