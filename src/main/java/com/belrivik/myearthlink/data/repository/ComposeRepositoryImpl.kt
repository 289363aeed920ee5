/*
 * Adapts the callback-based message manager to suspend functions that each return a Result. For
 * send, save-draft, download and delete, the coroutine suspends on a continuation that an
 * OperationCallback resumes: succeeded() resumes with Unit, and failed() resumes by throwing the
 * ELMailException. Every method catches any Exception, including that rethrown one, and returns it
 * as Result.failure, so callers never see a thrown error. Queuing has no callback and completes
 * when the manager call returns.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implementation of ComposeRepository that wraps MessageManager.
 *
 * This implementation uses suspendCancellableCoroutine to bridge
 * the callback-based MessageManager API to suspend functions.
 */
class ComposeRepositoryImpl(
    private val messageManager: MessageManager
) : ComposeRepository {

    /**
     * Send a message immediately.
     *
     * Wraps MessageManager.sendMessageNow() callback API into a suspend function.
     */
    override suspend fun sendMessage(
        message: Message,
        flags: Int
    ): Result<Unit> {
        return try {
            suspendCancellableCoroutine { continuation ->
                val callback = object : OperationCallback {
                    override fun succeeded() {
                        // A cancelled or already resumed continuation is no longer active, so a
                        // late callback is ignored here instead of resuming it a second time.
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }

                    override fun failed(e: ELMailException) {
                        if (continuation.isActive) {
                            // The exception is rethrown from suspendCancellableCoroutine at the
                            // suspension point, and the catch below turns it into Result.failure.
                            continuation.resumeWithException(e)
                        }
                    }
                }

                // The call is made inside the block so the callback can resume the continuation,
                // whether it fires synchronously during this call or later from another thread.
                messageManager.sendMessageNow(message, flags, callback)
            }
            // This line is reached only after succeeded() has resumed the coroutine normally.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Queue a message in the outbox folder for later sending.
     *
     * This is a synchronous call that doesn't need callback wrapping.
     */
    override suspend fun queueMessage(
        message: Message,
        flags: Int
    ): Result<Unit> {
        return try {
            // Success is simply that this call returned without throwing, and any thrown exception
            // becomes Result.failure.
            messageManager.queueMessageInOutbox(message, flags)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Save a draft message to the given folder.
     *
     * Wraps MessageManager.appendMessage() callback API into a suspend function.
     */
    override suspend fun saveDraft(
        message: Message,
        messageData: ByteArray,
        folder: FolderManager.FolderRecord,
        flags: Int
    ): Result<Unit> {
        return try {
            suspendCancellableCoroutine { continuation ->
                val callback = object : OperationCallback {
                    override fun succeeded() {
                        // Unlike sendMessage, there is no isActive check here, so the continuation
                        // is resumed however many times the manager invokes the callback.
                        continuation.resume(Unit)
                    }

                    override fun failed(e: ELMailException) {
                        continuation.resumeWithException(e)
                    }
                }

                // The raw messageData bytes are passed alongside the Message object, together with
                // the destination folder.
                messageManager.appendMessage(
                    message,
                    messageData,
                    folder,
                    flags,
                    callback
                )
            }
            // This line is reached only after the manager reports success, so the caller knows the
            // append has completed.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Download an email attachment.
     *
     * Wraps MessageManager.downloadAttachment() callback API into a suspend function.
     */
    override suspend fun downloadAttachment(part: Message.ELMailPartInfo): Result<Unit> {
        return try {
            suspendCancellableCoroutine { continuation ->
                val callback = object : OperationCallback {
                    override fun succeeded() {
                        continuation.resume(Unit)
                    }

                    override fun failed(e: ELMailException) {
                        continuation.resumeWithException(e)
                    }
                }

                // The suspend function returns no data, so only success or failure of the download
                // is reported back.
                messageManager.downloadAttachment(part, callback)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete messages from a folder.
     *
     * Wraps MessageManager.deleteMessages() callback API into a suspend function.
     */
    override suspend fun deleteMessages(
        messages: List<Message>,
        folder: FolderManager.FolderRecord
    ): Result<Unit> {
        return try {
            suspendCancellableCoroutine { continuation ->
                val callback = object : OperationCallback {
                    override fun succeeded() {
                        continuation.resume(Unit)
                    }

                    override fun failed(e: ELMailException) {
                        continuation.resumeWithException(e)
                    }
                }

                // The whole list is handed over in a single call, so one callback reports the
                // outcome for all the messages together.
                messageManager.deleteMessages(messages, folder, callback)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
