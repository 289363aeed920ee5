/*
 * Delivers a fetched message list to a suspended coroutine as a plain function value, resuming its
 * continuation with that list.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Success callback for fetchMessages operations.
 */
internal class FetchedMessagesSuccessCallback(private val continuation: CancellableContinuation<List<ImapSessionManager.FetchedMessage>>) : Function1<List<ImapSessionManager.FetchedMessage>, Unit> {
    override fun invoke(messages: List<ImapSessionManager.FetchedMessage>) {
        // This must run at most once per continuation, since a second resume throws
        // IllegalStateException.
        continuation.resume(messages)
    }
}
