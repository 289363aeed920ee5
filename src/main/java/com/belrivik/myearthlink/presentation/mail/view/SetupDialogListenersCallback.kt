package com.belrivik.myearthlink.presentation.mail.view

import com.belrivik.myearthlink.app.MyEarthLink

// BatchOperationCallback is an inner class of MailFragment, so it is created with the fragment as receiver
internal fun MailFragment.setupDialogListenersCallback(): MailFragment.BatchOperationCallback =
    object : MailFragment.BatchOperationCallback() {
        override fun succeeded() {
            // The base success handling runs first. The quota check follows every successful batch
            // operation.
            super.succeeded()
            MyEarthLink.checkForMailQuota()
        }
    }
