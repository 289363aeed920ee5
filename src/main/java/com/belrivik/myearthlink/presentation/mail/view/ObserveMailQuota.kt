package com.belrivik.myearthlink.presentation.mail.view

import android.util.Log
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MailFragment.observeMailQuota() {
    // collectLatest cancels handling of an older result as soon as a newer one arrives.
    mailSyncViewModel.mailQuotaResult.collectLatest { result: Result<MailQuota> ->
        mSpinner?.isRefreshing = false

        result.onSuccess { quotaResult ->
            // Update PrefsManager with new quota information, in KB as received
            PrefsManager.setMailTotalQuota(quotaResult.limit)
            PrefsManager.setMailUsedQuota(quotaResult.used)

            // Update UI with new quota data
            setUpMailQuotaData()
        }.onFailure { error ->
            Log.e(MailFragment.TAG, "Failed to fetch updated quota", error)
            // Only show error if it was a manual refresh
            if (mIsManualRefreshing) {
                // With no view, the failure is only logged.
                view?.let {
                    Snackbar.make(it, R.string.error_fetching_quota, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }
}
