package com.belrivik.myearthlink.presentation.mail.core

/** Result callback for mail operations */
interface OperationCallback {
    /**
     * Called when the operation completes without error.
     */
    fun succeeded()
    /**
     * Called instead of succeeded when the operation fails.
     */
    fun failed(error: ELMailException)
}
