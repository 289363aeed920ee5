package com.belrivik.myearthlink.presentation.mail.core

/**
 * Callback for APPEND operations that also returns the assigned UID.
 */
interface AppendCallback : OperationCallback {
    /**
     * Called on successful append with the new message UID.
     */
    fun succeededWithUid(newUid: Long)
}
