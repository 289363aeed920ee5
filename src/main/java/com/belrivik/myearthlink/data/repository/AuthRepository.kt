/*
 * Suspend contract for signing in with credentials and a device id, signing out and refreshing the
 * session, each wrapping its outcome in Result; recaptchaToken may be omitted.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.model.LoginResponse

interface AuthRepository {
    suspend fun login(email: String, password: String, deviceId: String, recaptchaToken: String? = null): Result<LoginResponse>
    suspend fun logout(): Result<Boolean>
    suspend fun checkAndRefreshSession(): Result<Unit>
}
