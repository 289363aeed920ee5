/*
 * Signals a finished move through succeeded; a null callback means nothing happens.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun MessageManager.notifyMoveCompleted(callback: OperationCallback?) {
    callback?.succeeded()
}
