/*
 * Wraps two AuthApi clients in suspend calls that return Result for login, logout and keeping the
 * session token current, running each call on ioDispatcher. login turns HTTP outcomes into
 * ConsumerAuthException codes and, on 403, stores multi-factor state through PrefsManager and
 * AILoginManager. logout clears local session fields whatever the server answers.
 * checkAndRefreshSession compares the stored expiry with the current epoch second while holding a
 * Mutex, then does nothing, calls refreshSession, or logs in again with stored credentials and
 * saves the result through saveSessionResults. The shared sessionRetried flag allows one automatic
 * re-login before later attempts fail with code 3001.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.core.di.util.ExceptionMapper
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.data.model.RefreshSessionRequest
import com.belrivik.myearthlink.data.network.api.AuthApi
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.util.ConsumerAuthException
import com.belrivik.myearthlink.util.NetworkUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * AuthRepository implementation.
 *
 * Constructor receives two AuthApi instances:
 * - authApi: logout, refresh
 * - loginApi: login
 */
class AuthRepositoryImpl(
    private val authApi: AuthApi,
    private val loginApi: AuthApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AuthRepository {

    // Session state scoped in repository
    private val sessionLock = Mutex()
    /**
     * Set to true just before an automatic re-login and on any exception in refreshSession. Set
     * back to false after session data is saved or refreshed, so a second automatic attempt throws
     * code 3001 until one succeeds.
     */
    private var sessionRetried = false

    /**
     * Returns success only for a 2xx response whose body passes the mailbox check. Every other
     * path, including thrown exceptions, returns a failure whose code the caller can branch on.
     */
    override suspend fun login(
        email: String,
        password: String,
        deviceId: String,
        recaptchaToken: String?,
    ): Result<LoginResponse> = withContext(ioDispatcher) {
        try {
            // Being offline is reported as NetworkError.NoInternet before any request, so the
            // caller can tell it apart from a rejected login.
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }

            val response = loginApi.login(email, password, deviceId, recaptchaToken)

            when {
                response.isSuccessful -> {
                    // A successful response with no body is still treated as failure 5001.
                    val body = response.body()
                        ?: return@withContext Result.failure(ConsumerAuthException(5001))

                    // CFS3 accounts without an EarthLink mailbox are rejected
                    if (body.cfs3 && !body.hasEarthLinkEmail) {
                        return@withContext Result.failure(ConsumerAuthException(5004))
                    }

                    Result.success(body)
                }

                response.code() == 403 -> {
                    // A missing error body becomes the text "null", which is not a JSON object, so
                    // the constructor throws and the catch block below handles it.
                    val json = JSONObject(response.errorBody()?.string().toString())
                    val mfa = json.optJSONObject("availableMfaMethods")
                    // Each flag is false when availableMfaMethods or its key is absent.
                    val cqa = mfa?.optBoolean("mfaCQAEnabled", false) ?: false
                    val sms = mfa?.optBoolean("mfaSMSEnabled", false) ?: false
                    val auth = mfa?.optBoolean("mfaAuthenticatorEnabled", false) ?: false

                    // Store MFA state
                    val otpToken = json.optString("authToken", "")
                    PrefsManager.setTempAuthTokenMfa(otpToken)

                    AILoginManager.setCQA(cqa)
                    AILoginManager.setOtpA(sms)

                    // Update method availability from alternativeAvailableMethods
                    json.optJSONObject("alternativeAvailableMethods")?.let { alt ->
                        PrefsManager.setMethodMfaCQA(alt.optBoolean("cqaMethod", false))
                        PrefsManager.setMethodMfaOTP(alt.optBoolean("smsMethod", false))
                        PrefsManager.setMethodMfaAuth(alt.optBoolean("authenticatorMethod", false))
                        PrefsManager.setMaskPhone(alt.optString("maskedPhoneNumber", "") ?: "")
                    }

                    when {
                        // The order sets the priority: if both cqa and sms are true the result is
                        // 5002, and a 403 falls back to 5001 only when none of the three flags is
                        // set.
                        cqa -> Result.failure(ConsumerAuthException(5002))
                        sms -> Result.failure(ConsumerAuthException(5003))
                        auth -> Result.failure(ConsumerAuthException(5005))
                        else -> Result.failure(ConsumerAuthException(5001))
                    }
                }

                // Status 423 and status 317 each map to their own code, and any other status
                // returns 5001.
                response.code() == 423 -> Result.failure(ConsumerAuthException(423001))

                response.code() == 317 -> Result.failure(ConsumerAuthException(423123))

                else -> Result.failure(ConsumerAuthException(5001))
            }
        } catch (e: Exception) {
            // Every exception is reported to Crashlytics and then passed to ExceptionMapper, with
            // ConsumerAuthException(5001) as the fallback argument.
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(ExceptionMapper.mapException(e, ConsumerAuthException(5001)))
        }
    }

    /**
     * After the network check, the local session is cleared on every path: success, HTTP error and
     * exception. When offline, nothing is cleared and NoInternet is returned.
     */
    override suspend fun logout(): Result<Boolean> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }

            val response = authApi.logout()

            if (response.isSuccessful) {
                clearSession()
                Result.success(true)
            } else {
                // Always clear local session even if API fails
                clearSession()
                // The error body text, or "Unknown error" when it is missing, is wrapped in
                // NetworkError.Parse.
                Result.failure(NetworkError.Parse(response.errorBody()?.string() ?: "Unknown error"))
            }
        } catch (e: Exception) {
            clearSession()
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(ExceptionMapper.mapException(e))
        }
    }

    /**
     * Any failure inside the lock, including getOrThrow on a failed login or refreshSession, is
     * caught below and returned as a failure result instead of being thrown to the caller.
     */
    override suspend fun checkAndRefreshSession(): Result<Unit> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }

            // Mutex prevents concurrent refresh race
            sessionLock.withLock {
                // Expiry and session start are stored in epoch seconds, so now uses the same unit.
                // The lock is held across the network calls, so a second caller waits and then
                // sees whatever token the first caller stored.
                val now = System.currentTimeMillis() / 1000
                val tokenExpiry = AILoginManager.getTokenExpiration()
                val sessionStart = AILoginManager.getSessionStart()
                val consumerAuthToken = AILoginManager.getConsumerAuthToken()

                if (consumerAuthToken.isNullOrEmpty()) {
                    // No token — try re-login once
                    if (sessionRetried) {
                        throw ConsumerAuthException(3001, "No Session. Try logging in")
                    }
                    sessionRetried = true
                    // This calls the repository's own login. deviceId is built from
                    // PrefsManager.getFirebaseToken(), a hyphen and the username, the same form
                    // used in all three re-login paths.
                    val response = login(
                        email = AILoginManager.getUsername() ?: "",
                        password = AILoginManager.getPassword() ?: "",
                        deviceId = PrefsManager.getFirebaseToken() + "-" + AILoginManager.getUsername(),
                        recaptchaToken = null,
                    ).getOrThrow()
                    saveSessionResults(response)

                } else if (now > tokenExpiry) {
                    // Token expired
                    val sessionMaxAge = sessionStart + (60 * 60 * 24) - 5 // ~1 day minus 5s
                    // Example: with sessionStart 1,000,000, sessionMaxAge is 1,086,395. An expired
                    // token at now 1,050,000 is refreshed, and from 1,086,395 onward a re-login is
                    // done instead. refreshSession also resets sessionStart, so this window counts
                    // from the last refresh or login.
                    if (now < sessionMaxAge) {
                        // Try refresh
                        refreshSession().getOrThrow()
                    } else {
                        // Session truly expired — re-login
                        if (sessionRetried) {
                            // This is thrown inside the lock and turned into a failure by the
                            // catch below.
                            throw ConsumerAuthException(3001, "No Session")
                        }
                        sessionRetried = true
                        val response = login(
                            email = AILoginManager.getUsername() ?: "",
                            password = AILoginManager.getPassword() ?: "",
                            deviceId = PrefsManager.getFirebaseToken() + "-" + AILoginManager.getUsername(),
                            recaptchaToken = null,
                        ).getOrThrow()
                        saveSessionResults(response)
                    }
                }
                // else: token still valid — nothing to do
            }

            // Reached when the token was still valid, was refreshed, or was replaced by a saved
            // re-login.
            Result.success(Unit)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(ExceptionMapper.mapException(e))
        }
    }

    /**
     * Explicit refresh — called by checkAndRefreshSession() when token is expired
     * but session is still valid (not past 24h).
     */
    suspend fun refreshSession(): Result<Unit> = withContext(ioDispatcher) {
        try {
            // A missing refresh token returns NoSession directly, so the catch block is skipped
            // and sessionRetried is unchanged.
            val refreshToken = AILoginManager.getConsumerAuthRefreshToken()
                ?: return@withContext Result.failure(NetworkError.NoSession())

            val request = RefreshSessionRequest(refreshToken)
            val response = authApi.refreshSession(request)

            if (response.isSuccessful) {
                val body = response.body()
                    ?: return@withContext Result.failure(NetworkError.Parse("Empty refresh body"))

                AILoginManager.setConsumerAuthToken(body.authToken)
                AILoginManager.setConsumerAuthRefreshToken(body.refreshToken)
                // When the server gives no expiry, the token is treated as valid for 30 minutes:
                // at now 1,000,000 the expiry becomes 1,001,800.
                val newExpiry = body.tokenExpiration
                    ?: ((System.currentTimeMillis() / 1000).toInt() + (30 * 60))
                AILoginManager.setTokenExpiration(newExpiry)
                // Resetting the start here restarts the 24-hour window that checkAndRefreshSession
                // checks.
                AILoginManager.setSessionStart((System.currentTimeMillis() / 1000).toInt())

                // Clearing the flag lets a later failure try one automatic re-login again.
                sessionRetried = false
                Result.success(Unit)
            } else {
                // Refresh failed — mark retried, then re-login
                if (sessionRetried) {
                    // The flag may already be true from an earlier failed attempt. In that case
                    // this throws, and the catch returns it as a failure.
                    throw ConsumerAuthException(3001, "No Session")
                }
                sessionRetried = true
                // Fall back to full re-login (inline, not via checkAndRefreshSession which holds the lock)
                val loginResponse = login(
                    email = AILoginManager.getUsername() ?: "",
                    password = AILoginManager.getPassword() ?: "",
                    deviceId = PrefsManager.getFirebaseToken() + "-" + AILoginManager.getUsername(),
                    recaptchaToken = null,
                ).getOrThrow()
                // saveSessionResults also resets sessionRetried.
                saveSessionResults(loginResponse)
                Result.success(Unit)
            }
        } catch (e: Exception) {
            // Any exception, including the 3001 throw and a failed login's getOrThrow, leaves the
            // flag true. Further automatic re-login attempts then throw 3001 until a login or
            // refresh succeeds.
            sessionRetried = true
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(ExceptionMapper.mapException(e))
        }
    }

    /**
     * Stores the token expiry exactly as returned, with no 30-minute fallback, and stamps the
     * session start with the current epoch second.
     */
    private fun saveSessionResults(response: LoginResponse) {
        AILoginManager.setConsumerAuthToken(response.authToken)
        AILoginManager.setConsumerAuthRefreshToken(response.refreshToken)
        AILoginManager.setTokenExpiration(response.tokenExpiration)
        AILoginManager.setSessionStart((System.currentTimeMillis() / 1000).toInt())
        AILoginManager.setABSyncSession(response.sessionId)
        AILoginManager.setConsumerUUID(response.uuid)
        sessionRetried = false
    }

    /**
     * With the token nulled and expiry and start set to 0, a later checkAndRefreshSession takes
     * its no-token re-login branch. sessionRetried is not changed here.
     */
    private fun clearSession() {
        AILoginManager.setConsumerAuthToken(null)
        AILoginManager.setConsumerAuthRefreshToken(null)
        AILoginManager.setABSyncSession(null)
        AILoginManager.setABSyncSessionTimestamp(null)
        AILoginManager.setMigrated(false)
        AILoginManager.setHasElnkEmail(false)
        AILoginManager.setRole(null)
        AILoginManager.setUserId(0)
        AILoginManager.setOwnerId(-1)
        AILoginManager.setTokenExpiration(0)
        AILoginManager.setSessionStart(0)
    }
}
