/*
 * Emits a caught Throwable to a Unit-result flow collector as failure.
 */
package com.belrivik.myearthlink.data.repository

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Result<Unit>>.putQuestionArrayCatch(e: Throwable) {
    emit(Result.failure(e))
}
