/*
 * Turns any exception into a mail exception with code -1, using fallback text when it has no
 * message, and reports it only if a callback exists.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.MessageModels

internal fun deleteMessagesFailed(callback: OperationCallback?, ex: Exception) {
    val message = ex.message ?: "Delete failed"
    callback?.failed(MessageModels.MailException(message, -1))
}
