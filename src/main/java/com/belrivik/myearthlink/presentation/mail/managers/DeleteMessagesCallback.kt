/*
 * Adapts an operation callback to a suspended coroutine with no result: success resumes it with
 * Unit, and failure throws the error at the suspension point.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class DeleteMessagesCallback(
    private val continuation: CancellableContinuation<Unit>,
) : OperationCallback {
    override fun succeeded() {
        continuation.resume(Unit)
    }

    override fun failed(e: ELMailException) {
        continuation.resumeWithException(e)
    }
}
