/*
 * Fans one fetch result out to two listeners: each outcome goes first to existing and then to
 * callback, and a null listener is skipped.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

class StartFolderFetchCallback1( // OperationCallback
    private val existing: OperationCallback?,
    private val callback: OperationCallback?
) : OperationCallback {
    override fun succeeded() {
        existing?.succeeded()
        callback?.succeeded()
    }

    override fun failed(e: ELMailException) {
        existing?.failed(e)
        callback?.failed(e)
    }
}
