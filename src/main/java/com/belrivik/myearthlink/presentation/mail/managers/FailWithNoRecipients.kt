/*
 * Fails the callback with a MailException saying there are no recipients, code -1.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.MessageModels

internal fun MessageManager.failWithNoRecipients(callback: OperationCallback) {
    callback.failed(MessageModels.MailException("No recipients", -1))
}
