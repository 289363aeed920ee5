/*
 * Fails the callback with a permanent-send ELMailException telling the user the message is over
 * the size limit.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun MessageManager.failWithSizeLimit(callback: OperationCallback) {
    callback.failed(ELMailException("Your message exceeds the maximum message size allowed (25 MB).", ELMailException.ERROR_SEND_PERMANENT))
}
