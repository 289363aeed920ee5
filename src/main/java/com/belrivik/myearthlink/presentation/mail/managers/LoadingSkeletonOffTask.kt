package com.belrivik.myearthlink.presentation.mail.managers

/** Turns off the foreground loading skeleton. */
internal class LoadingSkeletonOffTask(
    private val manager: MessageManager
) {
    fun run() {
        // Always passes false; this task never turns the skeleton on.
        manager.setForegroundLoadingSkeleton(false)
    }
}
