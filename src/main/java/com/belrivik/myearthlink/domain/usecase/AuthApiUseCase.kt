/*
 * Wraps an auth repository so that callers get its results unchanged, plus side effects. Login
 * stores the credentials and the response's token, session and account fields through two manager
 * singletons, then may post a LoginEvent on the default event bus. Logout only delegates. A
 * session refresh that fails while the user is logged in posts a LogoutEvent.
 */
package com.belrivik.myearthlink.domain.usecase

import android.util.Log

import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.data.repository.AuthRepository
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.AuthenticationManager
import com.belrivik.myearthlink.util.events.LoginEvent
import com.belrivik.myearthlink.util.events.LogoutEvent

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * This UseCase class acts as a bridge between the login, logout and check and refresh session
 * functions in [AuthRepository], performing logic before or after the return output
 *
 * @param repo: the repository implementing [AuthRepository].
 */
class AuthApiUseCase(private val repo: AuthRepository)  {

    suspend fun login(email: String, password: String, deviceId: String, recaptchaToken: String?): Result<LoginResponse> {
        val result = repo.login(email, password, deviceId, recaptchaToken)
        // Nothing is stored and no event is posted unless the repository call succeeded; a failed
        // result is returned as is.
        if (result.isSuccess) {
            val responseResult = result.getOrThrow()
            // Every write runs on the IO dispatcher, and this coroutine resumes only after the
            // block finishes, so the flag checks below run after all writes.
            withContext(Dispatchers.IO) {
                // Session start is whole seconds since the epoch, cut to Int: 1700000000123 ms
                // becomes 1700000000.
                val session = (System.currentTimeMillis() / 1000).toInt()
                // The sync session timestamp is stored as a locale-formatted date-time string,
                // unlike the epoch-seconds session start.
                val calendar = SimpleDateFormat.getDateTimeInstance().format(Date())
                val manager = AuthenticationManager.singleton()
                manager.createAccount(email, password)
                AILoginManager.setConsumerAuthToken(responseResult.authToken)
                AILoginManager.setHasElnkEmail(responseResult.hasEarthLinkEmail)
                AILoginManager.setOwnerId(responseResult.ownerId)
                AILoginManager.setConsumerAuthRefreshToken(responseResult.refreshToken)
                AILoginManager.setABSyncSession(responseResult.sessionId)
                AILoginManager.setConsumerUUID(responseResult.uuid)
                AILoginManager.setABSyncSessionTimestamp(calendar)
                AILoginManager.setRole(responseResult.role)
                AILoginManager.setMigrated(responseResult.migrated)
                AILoginManager.setAccountNumber(responseResult.accountNumber)
                AILoginManager.setUserId(responseResult.userId)
                AILoginManager.setTokenExpiration(responseResult.tokenExpiration)
                AILoginManager.setSessionStart(session)
                AILoginManager.setCFS3(responseResult.cfs3)
            }
            // The checks form one chain, so a login posts LoginEvent at most once: for
            // hasElnkEmail, or else for cQA or otpA.
            if (AILoginManager.hasElnkEmail) {
                EventBus.getDefault().post(LoginEvent())
            } else if (AILoginManager.cQA) {
                EventBus.getDefault().post(LoginEvent())
            } else if (AILoginManager.otpA) {
                EventBus.getDefault().post(LoginEvent())
            }
        }
        return result
    }

    suspend fun logout(): Result<Boolean> {
        return repo.logout()
    }

    suspend fun checkAndRefreshSession(): Result<Unit> {
        val result = repo.checkAndRefreshSession()
        // The let block runs only on failure, so a successful refresh posts nothing.
        result.exceptionOrNull()?.let { exception ->
            if (!AILoginManager.isLoggedIn()) {
                Log.d("AuthApiUseCase", "Not logged in, ignoring session refresh failure.")
                return result
            }
            Log.w("AuthApiUseCase", "Posting LogoutEvent due to session refresh failure: $exception")
            EventBus.getDefault().post(LogoutEvent())
        }
        // The repository result is returned whether or not an event was posted.
        return result
    }
}
