package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException

/** Reports a failed refresh to the refresh callbacks. */
internal class RefreshFailedTask(
    private val manager: MessageManager,
    private val e: Exception
) {
    fun run() {
        // Uses a fallback text when the exception has no message.
        manager.invokeRefreshCallbacksFailed(ELMailException(e.message ?: "Refresh failed"))
    }
}
