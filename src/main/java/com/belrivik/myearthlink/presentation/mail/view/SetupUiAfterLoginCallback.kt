/*
 * Ends a MailFragment's manual refresh whether the operation succeeds or fails; an authentication
 * failure also shows the login error.
 */
package com.belrivik.myearthlink.presentation.mail.view

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal class SetupUiAfterLoginCallback(private val fragment: MailFragment) : OperationCallback {

    override fun failed(e: ELMailException) {
        fragment.stopManualRefresh()
        // Any other error code only stops the refresh.
        if (e.errorCode() == ELMailException.ERROR_AUTH) {
            fragment.showLoginError(5001L, true)
        }
    }

    override fun succeeded() {
        fragment.stopManualRefresh()
    }
}
