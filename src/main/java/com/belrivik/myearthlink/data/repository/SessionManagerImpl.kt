/*
 * Implements SessionManager by handing each check-and-refresh to AuthApiUseCase on an injected
 * dispatcher, which defaults to Dispatchers.IO.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of SessionManager that delegates to AuthApiUseCase on the IO dispatcher.
 */
class SessionManagerImpl(
    private val authApiUseCase: AuthApiUseCase,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SessionManager {

    /**
     * withContext suspends the caller until the use case finishes and returns its Result as is,
     * failures included.
     */
    override suspend fun checkAndRefreshSession(): Result<Unit> = withContext(ioDispatcher) {
        authApiUseCase.checkAndRefreshSession()
    }
}
