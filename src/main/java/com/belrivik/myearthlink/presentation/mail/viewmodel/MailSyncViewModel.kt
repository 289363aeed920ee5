/*
 * Connects the mail sync repository to the UI. Each public method launches a coroutine in
 * viewModelScope, awaits one repository call and emits the returned Result on its own shared flow.
 * These four flows are hot and keep no replay, so a screen must already be collecting before it
 * triggers a call, or the result is dropped. Sync progress is not held here. syncState reads
 * straight through to the companion of MailBackgroundSyncManager, so every instance sees the same
 * value.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.repository.MailSyncRepository
import com.belrivik.myearthlink.presentation.mail.mailsync.MailPrefResponse
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.belrivik.myearthlink.presentation.mail.mailsync.Moved
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for SYNC API endpoints (spam reporting, quota, preferences, sync state)
 */
class MailSyncViewModel(
    private val mailSyncRepository: MailSyncRepository
) : ViewModel() {

    // SYNC API Events
    private val _reportSpamResult = MutableSharedFlow<Result<Moved>>()
    /**
     * The flow is exposed read-only so that only this class can emit on it. The other three result
     * flows follow the same pattern.
     */
    val reportSpamResult: SharedFlow<Result<Moved>> = _reportSpamResult

    private val _reportNotSpamResult = MutableSharedFlow<Result<Moved>>()
    val reportNotSpamResult: SharedFlow<Result<Moved>> = _reportNotSpamResult

    private val _mailQuotaResult = MutableSharedFlow<Result<MailQuota>>()
    val mailQuotaResult: SharedFlow<Result<MailQuota>> = _mailQuotaResult

    private val _mailPreferencesResult = MutableSharedFlow<Result<MailPrefResponse>>()
    val mailPreferencesResult: SharedFlow<Result<MailPrefResponse>> = _mailPreferencesResult

    // SYNC API State Flows
    val syncState: StateFlow<MailBackgroundSyncManager.Companion.MailSyncState> = 
        MailBackgroundSyncManager.syncState

    // SYNC API Methods
    fun reportSpam(uuid: String, folderPath: String, reportSpam: ReportSpam) {
        // The coroutine is cancelled along with viewModelScope when the ViewModel is cleared, so a
        // pending request then emits nothing. Calls are not serialized, so two quick calls may
        // emit in either order.
        viewModelScope.launch {
            val result = mailSyncRepository.reportSpam(uuid, folderPath, reportSpam)
            _reportSpamResult.emit(result)
        }
    }

    fun reportNotSpam(uuid: String, folderPath: String, reportNotSpam: ReportNotSpam) {
        viewModelScope.launch {
            val result = mailSyncRepository.reportNotSpam(uuid, folderPath, reportNotSpam)
            _reportNotSpamResult.emit(result)
        }
    }

    fun getMailQuota(uuid: String) {
        viewModelScope.launch {
            val result = mailSyncRepository.getMailQuota(uuid)
            _mailQuotaResult.emit(result)
        }
    }

    fun getMailPreferences(uuid: String) {
        viewModelScope.launch {
            val result = mailSyncRepository.getMailPreferences(uuid)
            _mailPreferencesResult.emit(result)
        }
    }
}
