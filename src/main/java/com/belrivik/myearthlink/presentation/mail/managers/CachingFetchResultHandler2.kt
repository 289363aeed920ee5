/*
 * Function object that completes a suspended byte-array wait by resuming the coroutine with the
 * fetched result.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class CachingFetchResultHandler2(
    private val continuation: CancellableContinuation<ByteArray>,
) : (ByteArray) -> Unit {
    override fun invoke(result: ByteArray) {
        // Must run at most once; resuming an already resumed continuation throws.
        continuation.resume(result)
    }
}
