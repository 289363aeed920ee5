/*
 * Emits a caught Throwable to an AuthenticateApp flow collector as a failed Result.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateApp

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<AuthenticateApp>>.authAppCatch(e: Throwable) {
    emit(Result.failure(e))
}
