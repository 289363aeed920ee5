/*
 * Emits a caught Throwable to an AuthenticateAppToken flow collector as a failed Result value.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateAppToken

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<AuthenticateAppToken>>.postVerifySmsCatch(e: Throwable) {
    emit(Result.failure(e))
}
