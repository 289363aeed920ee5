/*
 * Lets a suspending caller await an OperationCallback: success resumes the continuation with Unit,
 * and failure throws the ELMailException at its suspension point.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/** Resumes a suspended coroutine when the [OperationCallback] succeeds or fails. */
internal class MoveMessagesCallback(
    private val continuation: CancellableContinuation<Unit>
) : OperationCallback {

    /**
     * A second resume of the same continuation throws IllegalStateException.
     */
    override fun succeeded() { continuation.resume(Unit) }
    override fun failed(e: ELMailException) { continuation.resumeWithException(e) }
}
