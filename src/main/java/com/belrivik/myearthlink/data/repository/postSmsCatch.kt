/*
 * Emits a caught Throwable to a GetOtpResponseModel flow collector as a failed Result value.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<GetOtpResponseModel>>.postSmsCatch(e: Throwable) {
    emit(Result.failure(e))
}
