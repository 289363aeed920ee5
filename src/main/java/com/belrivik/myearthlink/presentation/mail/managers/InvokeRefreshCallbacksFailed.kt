/*
 * Passes the same exception to each callback's failed method in list order; an empty list does
 * nothing.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun invokeRefreshCallbacksFailed(cbs: List<OperationCallback>, e: ELMailException) {
    for (cb in cbs) { cb.failed(e) }
}
