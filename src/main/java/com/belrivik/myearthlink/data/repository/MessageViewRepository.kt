/*
 * Declares the suspend actions a message view applies to batches of messages: spam and not-spam
 * marking, deletion, moves, flag changes and attachment download. Each returns Result<Unit>, so
 * callers learn only success or failure.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message

import kotlin.Result
import kotlin.Unit

interface MessageViewRepository {

    /**
     * spamFolder is nullable, so implementations have to cope with no spam folder record being
     * given.
     */
    suspend fun spamMessages(
        messages: List<Message>,
        spamFolder: FolderManager.FolderRecord?
    ): Result<Unit>

    suspend fun notSpamMessages(
        messages: List<Message>
    ): Result<Unit>

    /**
     * A folder record is required here, unlike spamMessages, where it may be null.
     */
    suspend fun deleteMessages(
        messages: List<Message>,
        folder: FolderManager.FolderRecord
    ): Result<Unit>

    suspend fun moveMessages(
        messages: List<Message>,
        toFolder: FolderManager.FolderRecord
    ): Result<Unit>

    /**
     * The set Boolean picks whether flag is applied or cleared on every message in the list.
     */
    suspend fun setMessagesFlag(
        messages: List<Message>,
        flag: Int,
        set: Boolean
    ): Result<Unit>

    suspend fun downloadAttachment(
        part: Message.ELMailPartInfo
    ): Result<Unit>
}
