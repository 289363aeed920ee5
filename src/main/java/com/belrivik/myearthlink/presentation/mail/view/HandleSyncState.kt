package com.belrivik.myearthlink.presentation.mail.view

import android.util.Log
import android.view.View
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager

internal suspend fun MailFragment.handleSyncState(state: MailBackgroundSyncManager.Companion.MailSyncState) {
    // Only hide the spinner here when this is not a manual refresh
    if (mSpinner != null && !mIsManualRefreshing) {
        // During a manual refresh the spinner stays on, and the result observers clear it.
        mSpinner!!.isRefreshing = false
    }

    mSyncLayout?.visibility = if (state.isPhase1Syncing) View.VISIBLE else View.GONE

    // The runnable only runs if the spinner view exists.
    mUpdateRunnable?.let { runnable ->
        mSpinner?.post(runnable)
    }

    // Log detailed progress
    if (state.isSyncing) {
        Log.v(
            MailFragment.TAG,
            "Sync Progress: ${state.progress} - ${state.currentAction}"
        )
    }
}
