/*
 * Fetches the remote config on the IO dispatcher and extracts the legacy Android minimum version,
 * returning every outcome as a Result. Steps run in order: network check, session refresh,
 * request, one refresh-and-retry on a 401, then JSON parsing of the body, with failures mapped to
 * NetworkError subtypes.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.core.di.util.JsConfigParser
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.network.api.ConfigApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.util.NetworkUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class ConfigRepositoryImpl(
    private val api: ConfigApi,
    private val sessionManager: SessionManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConfigRepository {

    // retry this once on 401
    private var retried = false

    override suspend fun getLegacyAndroidMinVersion(): Result<String?> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            // Ensure session before first call
            sessionManager.checkAndRefreshSession().getOrThrow()

            val resp = api.getConfig()
            if (!resp.isSuccessful) {
                // The retry flag is set here and cleared once the retry ends, so each call
                // refreshes and retries at most once.
                if (resp.code() == 401 && !retried) {
                    retried = true
                    try {
                        sessionManager.checkAndRefreshSession().getOrThrow()
                        // The recursive call repeats the network check and session refresh; since
                        // retried is still true, a second 401 falls through to Unauthorized.
                        return@withContext getLegacyAndroidMinVersion()
                    } finally {
                        retried = false
                    }
                }
                val err = if (resp.code() == 401) NetworkError.Unauthorized()
                else NetworkError.Network("HTTP ${resp.code()} ${resp.message()}")
                return@withContext Result.failure(err)
            }

            val body = resp.body() ?: return@withContext Result.failure(NetworkError.EmptyBody())
            val obj = JsConfigParser.toJsonObject(body)
            // null is returned when the key is absent
            Result.success(obj.optString("REACT_APP_LEGACY_ANDROID_MIN_VERSION", null))
        } catch (e: JSONException) {
            // Placed before the Throwable catch so malformed JSON is reported as Parse rather than
            // as a generic network failure.
            Result.failure(NetworkError.Parse("Invalid config JSON", e))
        } catch (e: Throwable) {
            // Also catches failures rethrown by getOrThrow from the session refresh, reporting the
            // exception message or an empty string.
            Result.failure(NetworkError.Network(e.message.orEmpty(), e))
        }
    }
}
