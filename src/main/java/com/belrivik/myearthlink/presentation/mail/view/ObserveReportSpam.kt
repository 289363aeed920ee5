package com.belrivik.myearthlink.presentation.mail.view

import android.util.Log
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.mailsync.Moved
import com.belrivik.myearthlink.ui.UIUtils
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MailFragment.observeReportSpam() {
    // collectLatest drops an unfinished older result when a newer report result arrives.
    mailSyncViewModel.reportSpamResult.collectLatest { result: Result<Moved> ->
        // Hide the refresh spinner
        mSpinner?.isRefreshing = false

        // On success the full message list is reloaded.
        result.onSuccess { movedResult ->
            Log.d(MailFragment.TAG, "Spam reporting successful")
            // Refresh the message list, forced as after a move: a fetch still running for an
            // earlier report read the folder before this message left it.
            MessageManager.singleton().refreshMessageList(false, false, null, true)
        }.onFailure { error ->
            Log.e(MailFragment.TAG, "Failed to report spam", error)
            // A failure without a message still shows the dialog, using fallback text.
            UIUtils.showDialog(
                getString(R.string.mail_error),
                error.message ?: "Unknown error"
            )
        }
    }
}
