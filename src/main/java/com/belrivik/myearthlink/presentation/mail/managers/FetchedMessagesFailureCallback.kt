/*
 * Resumes a suspended message fetch with the error when the operation fails, so the awaiting
 * coroutine throws the ELMailException.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Failure callback for fetchMessages operations.
 */
class FetchedMessagesFailureCallback(
    private val continuation: CancellableContinuation<List<ImapSessionManager.FetchedMessage>>
) : OperationCallback {
    /**
     * Left empty so this callback never resumes on success, because resuming the same continuation
     * a second time throws IllegalStateException.
     */
    override fun succeeded() {}
    override fun failed(e: ELMailException) {
        continuation.resumeWithException(e)
    }
}
