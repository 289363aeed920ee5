/*
 * Hands an operation's failure to a coroutine waiting for bytes by resuming it with the error.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class CachingFetchCallback1(
    private val continuation: CancellableContinuation<ByteArray>,
) : OperationCallback {
    override fun failed(e: ELMailException) {
        continuation.resumeWithException(e)
    }

    /**
     * Leaves the continuation untouched, so the bytes must reach it another way, such as a result
     * handler.
     */
    override fun succeeded() {
    }
}
