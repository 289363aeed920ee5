/*
 * Wraps a move failure as a MailException with code -1 and the error's message, or "Move failed"
 * if it has none.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.MessageModels

internal fun reportMoveFailure(callback: OperationCallback?, error: Exception) {
    callback?.failed(MessageModels.MailException(error.message ?: "Move failed", -1))
}
