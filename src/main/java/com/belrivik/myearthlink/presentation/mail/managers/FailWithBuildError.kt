/*
 * Reports a build failure to the callback as a MailException with code -1.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.MessageModels

internal fun MessageManager.failWithBuildError(callback: OperationCallback) {
    callback.failed(MessageModels.MailException("Could not build message data", -1))
}
