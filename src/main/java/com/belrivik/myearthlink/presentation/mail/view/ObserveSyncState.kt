/*
 * Passes each sync state to handleSyncState; a newer state cancels any unfinished handling.
 */
package com.belrivik.myearthlink.presentation.mail.view

import kotlinx.coroutines.flow.collectLatest

internal suspend fun MailFragment.observeSyncState() {
    mailSyncViewModel.syncState.collectLatest { handleSyncState(it) }
}
