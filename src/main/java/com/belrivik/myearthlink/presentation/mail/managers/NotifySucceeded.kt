/*
 * Reports success to the callback, with no other work.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun MessageManager.notifySucceeded(callback: OperationCallback) {
    callback.succeeded()
}
