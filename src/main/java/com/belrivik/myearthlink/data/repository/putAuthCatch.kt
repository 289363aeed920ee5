/*
 * Emits a caught Throwable to a SettingMfaModel flow collector as a failed Result.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<SettingMfaModel>>.putAuthCatch(e: Throwable) {
    emit(Result.failure(e))
}
