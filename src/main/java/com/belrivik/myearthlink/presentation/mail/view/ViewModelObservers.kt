/*
 * Launches each view-model observer in its own coroutine in the given scope, so one long-running
 * collection does not hold up the others.
 */
package com.belrivik.myearthlink.presentation.mail.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MailFragment.launchViewModelObservers(scope: CoroutineScope) {
    scope.launch { observeMailQuota() }
    scope.launch { observeReportSpam() }
    scope.launch { observeReportNotSpam() }
    scope.launch { observeSyncState() }
}
