/*
 * Turns MessageManager's callback-based mail operations into suspend functions that return a
 * Result instead of throwing. Each method opens a suspendCancellableCoroutine, hands
 * MessageManager an OperationCallback bound to that continuation, and suspends until the callback
 * fires. The callback's succeeded() resumes with Unit, and the method then returns Result.success.
 * The callback's failed() resumes with the ELMailException, which the surrounding try/catch turns
 * into Result.failure. No state is shared between calls, so the methods can be called in any
 * order.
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

class MessageViewRepositoryImpl(
    private val messageManager: MessageManager
) : MessageViewRepository {

    override suspend fun downloadAttachment(part: Message.ELMailPartInfo): Result<Unit> =
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                messageManager.downloadAttachment(part, object : OperationCallback {
                    // The isActive check means only the first callback to arrive resumes the
                    // continuation; a later or repeated callback is ignored instead of resuming
                    // twice, which would throw.
                    override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                    override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
                })
            }
            // Reached only after succeeded() has resumed the continuation.
            Result.success(Unit)
        } catch (e: Exception) {
            // An ELMailException passed to failed() is rethrown at the suspension point and lands
            // here unchanged, so callers get the manager's own exception inside the Result.
            Result.failure(e)
        }

    override suspend fun deleteMessages(
        messages: List<Message>,
        folder: FolderManager.FolderRecord
    ): Result<Unit> = try {
        suspendCancellableCoroutine<Unit> { cont ->
            messageManager.deleteMessages(messages, folder, object : OperationCallback {
                // Same single-resume guard as in downloadAttachment, so a duplicate callback has
                // no effect.
                override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
            })
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun moveMessages(
        messages: List<Message>,
        toFolder: FolderManager.FolderRecord
    ): Result<Unit> = try {
        suspendCancellableCoroutine<Unit> { cont ->
            messageManager.moveMessages(messages, toFolder, object : OperationCallback {
                override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
            })
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun spamMessages(
        messages: List<Message>,
        spamFolder: FolderManager.FolderRecord?
    ): Result<Unit> {
        // A missing spam folder fails at once with code -1, and MessageManager is never called.
        if (spamFolder == null) return Result.failure(ELMailException("Spam folder not found", -1))
        return try {
            suspendCancellableCoroutine<Unit> { cont ->
                messageManager.spamMessages(messages, spamFolder, object : OperationCallback {
                    override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                    // The spam folder is known to be non-null here, so a failure can only come
                    // from the manager's callback.
                    override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
                })
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun notSpamMessages(messages: List<Message>): Result<Unit> =
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                messageManager.notSpamMessages(messages, object : OperationCallback {
                    override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                    // Same single-resume guard as the other operations.
                    override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
                })
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

    override suspend fun setMessagesFlag(
        messages: List<Message>,
        flag: Int,
        set: Boolean
    ): Result<Unit> = try {
        suspendCancellableCoroutine<Unit> { cont ->
            val cb = object : OperationCallback {
                override fun succeeded() { if (cont.isActive) cont.resume(Unit) }
                override fun failed(e: ELMailException) { if (cont.isActive) cont.resumeWithException(e) }
            }
            // One callback serves both branches; set picks whether the flag is added or removed,
            // and the result is handled the same way either way.
            if (set) messageManager.setMessagesFlag(messages, flag, cb)
            else     messageManager.clearMessagesFlag(messages, flag, cb)
        }
        Result.success(Unit)
    } catch (e: Exception) {
        // Failures from either setMessagesFlag or clearMessagesFlag end up here as Result.failure.
        Result.failure(e)
    }
}
