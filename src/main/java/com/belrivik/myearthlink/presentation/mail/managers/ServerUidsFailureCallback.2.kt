package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Used in suspendCancellableCoroutine to resume with failure on error. */
internal class ServerUidsFailureCallback(
    private val continuation: CancellableContinuation<List<ImapSessionManager.UidFlagInfo>>
) : OperationCallback {
    /**
     * Intentionally empty: on success the continuation is resumed by ServerUidsResultHandler with
     * the uid list.
     */
    override fun succeeded() {}
    override fun failed(e: ELMailException) {
        // A continuation resumes only once; a second resume on it throws IllegalStateException.
        continuation.resumeWithException(e)
    }
}
