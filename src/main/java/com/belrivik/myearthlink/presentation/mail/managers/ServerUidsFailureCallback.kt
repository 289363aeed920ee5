package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Failure callback for fetchServerUids operations.
 */
class ServerUidsFailureCallback(
    private val continuation: CancellableContinuation<List<ImapSessionManager.UidFlagInfo>>
) : OperationCallback {
    /**
     * Does nothing, so only failure resumes this continuation. A second resume would throw.
     */
    override fun succeeded() {}
    override fun failed(e: ELMailException) {
        // Rethrows e in the coroutine awaiting the UID list.
        continuation.resumeWithException(e)
    }
}
