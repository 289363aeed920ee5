/*
 * Calls succeeded on each callback in list order; an empty list does nothing.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun invokeRefreshCallbacksSuccess(cbs: List<OperationCallback>) {
    for (cb in cbs) { cb.succeeded() }
}
