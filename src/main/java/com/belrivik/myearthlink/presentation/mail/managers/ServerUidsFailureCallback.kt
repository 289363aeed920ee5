package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Failure callback for fetchServerUids operations.
 * Used in suspendCancellableCoroutine to resume with failure on error.
 */
class ServerUidsFailureCallback(
    private val continuation: CancellableContinuation<List<ImapSessionManager.UidFlagInfo>>
) : OperationCallback {
    /**
     * Does nothing, so only failure resumes this continuation: on success the continuation is
     * resumed by ServerUidsResultHandler with the uid list. A second resume would throw
     * IllegalStateException.
     */
    override fun succeeded() {}
    override fun failed(e: ELMailException) {
        // Rethrows e in the coroutine awaiting the UID list.
        continuation.resumeWithException(e)
    }
}
