/*
 * Reports the outcome of a mail operation, either untyped data or an exception.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.belrivik.myearthlink.presentation.mail.core.ELMailException

interface MailOperationCallback {

    fun succeeded(data: Any?)

    fun failed(exception: ELMailException?)
}
