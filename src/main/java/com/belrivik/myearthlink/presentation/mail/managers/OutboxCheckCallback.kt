/*
 * Turns the callback-based outbox check into a suspending call: success resumes the coroutine with
 * Unit, and failure makes it throw the ELMailException.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Callback for checking outbox status.
 */
class OutboxCheckCallback(
    private val continuation: CancellableContinuation<Unit>
) : OperationCallback {
    /**
     * At most one of these two methods may run per continuation, since resuming twice throws.
     */
    override fun succeeded() {
        continuation.resume(Unit)
    }

    override fun failed(e: ELMailException) {
        continuation.resumeWithException(e)
    }
}
