/*
 * Emits a caught Throwable to a SettingMfaModel flow collector as a failed Result value.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<SettingMfaModel>>.getAuthStatusCatch(e: Throwable) {
    emit(Result.failure(e))
}
