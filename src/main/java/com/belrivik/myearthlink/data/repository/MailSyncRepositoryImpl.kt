/*
 * Wraps the mail-sync HTTP API in suspend functions that return Result values instead of throwing.
 * Each public method moves to the IO dispatcher and checks the session through the session
 * manager. It then sends the request through safeApiCall, which may repeat it once. A successful
 * response yields its body, or an empty default object when the body is absent. A failed response
 * is turned into a NetworkError built from its JSON error body, and thrown exceptions are mapped
 * to NetworkError kinds by mapNetworkException.
 */
package com.belrivik.myearthlink.data.repository

import android.util.Log

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.network.api.MailSyncApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.mailsync.MailPrefResponse
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.belrivik.myearthlink.presentation.mail.mailsync.Moved
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONObject

import retrofit2.Response

class MailSyncRepositoryImpl(
    private val mailSyncApi: MailSyncApi,
    private val sessionManager: SessionManager
) : MailSyncRepository {

    companion object {
        private const val TAG = "MailSyncRepo"
    }

    // Repeats the call once: after a session refresh on 401, or after a short delay on 500.
    private suspend fun <T> safeApiCall(call: suspend () -> Response<T>): Response<T> {
        // Only 401 and 500 lead to a second attempt. Any other code, success or failure, is
        // returned untouched. The second response is returned without inspection, so a repeated
        // 401 or 500 reaches the caller's isSuccessful check and becomes a failure there.
        val response = call()

        when (response.code()) {
            401 -> {
                Log.d(TAG, "401 Unauthorized - refreshing session")
                // The stored sync session and its timestamp are cleared in AILoginManager before
                // the session manager is asked to refresh.
                AILoginManager.setABSyncSession(null)
                AILoginManager.setABSyncSessionTimestamp(null)
                // getOrThrow makes a failed refresh throw out of safeApiCall. The public methods
                // catch that exception and pass it through mapNetworkException.
                sessionManager.checkAndRefreshSession().getOrThrow()
                return call()
            }
            500 -> {
                Log.d(TAG, "500 Internal Server Error - retrying once after delay")
                // delay suspends the coroutine for 3000 ms rather than blocking the IO thread.
                delay(3000)
                return call()
            }
        }

        return response
    }


    override suspend fun reportSpam(
        uuid: String,
        folderPath: String,
        reportSpam: ReportSpam
    ): Result<Moved> = withContext(Dispatchers.IO) {
        try {
            // A failed session check throws here, before any request is sent, and lands in the
            // catch block below.
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { mailSyncApi.reportSpam(uuid, folderPath, reportSpam) }

            if (response.isSuccessful) {
                // A successful response with no body, such as a 204, still succeeds, carrying a
                // default Moved.
                Result.success(response.body() ?: Moved())
            } else {
                Log.e(TAG, "reportSpam failed for UUID=$uuid, path=$folderPath, Status=${response.code()}")
                // For example, a 403 whose body is {"error":{"msg":"Blocked"}} becomes
                // NetworkError.Network("Blocked").
                Result.failure(response.toException())
            }
        } catch (e: Exception) {
            Result.failure(mapNetworkException(e))
        }
    }

    override suspend fun reportNotSpam(
        uuid: String,
        folderPath: String,
        reportNotSpam: ReportNotSpam
    ): Result<Moved> = withContext(Dispatchers.IO) {
        try {
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { mailSyncApi.reportNotSpam(uuid, folderPath, reportNotSpam) }

            if (response.isSuccessful) {
                Result.success(response.body() ?: Moved())
            } else {
                Log.e(TAG, "reportNotSpam failed for UUID=$uuid, path=$folderPath, Status=${response.code()}")
                Result.failure(response.toException())
            }
        } catch (e: Exception) {
            Result.failure(mapNetworkException(e))
        }
    }

    override suspend fun getMailQuota(uuid: String): Result<MailQuota> =
        withContext(Dispatchers.IO) {
            try {
                // uuid is a non-null String, so this only detects an empty value. It just logs,
                // and the request is still sent.
                if (uuid.isNullOrEmpty()) {
                    Log.w(TAG, "getMailQuota: UUID is null or empty!")
                }
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { mailSyncApi.getMailQuota(uuid) }

                if (response.isSuccessful) {
                    Result.success(response.body() ?: MailQuota())
                } else {
                    Log.e(
                        TAG,
                        "getMailQuota failed for UUID=$uuid, Status=${response.code()}"
                    )
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                // Unlike the spam methods, this logs the exception with its stack trace before
                // mapping it.
                Log.e(
                    com.belrivik.myearthlink.data.repository.MailSyncRepositoryImpl.Companion.TAG,
                    "getMailQuota exception for UUID=$uuid",
                    e
                )
                Result.failure(mapNetworkException(e))
            }
        }

    /**
     * Follows the same session check, request, default-body and error-mapping steps as
     * getMailQuota.
     */
    override suspend fun getMailPreferences(uuid: String): Result<MailPrefResponse> =
        withContext(Dispatchers.IO) {
        try {
            if (uuid.isNullOrEmpty()) {
                Log.w(TAG, "getMailPreferences: UUID is null or empty!")
            }
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { mailSyncApi.getMailPreferences(uuid) }
            if (response.isSuccessful) {
                Result.success(response.body() ?: MailPrefResponse())
            } else {
                Log.e(
                    TAG,
                    "getMailPreferences failed for UUID=$uuid, Status=${response.code()}"
                )
                Result.failure(response.toException())
            }
        } catch (e: Exception) {
            Log.e(
                com.belrivik.myearthlink.data.repository.MailSyncRepositoryImpl.Companion.TAG,
                "getMailPreferences exception for UUID=$uuid",
                e
            )
            Result.failure(mapNetworkException(e))
        }
    }

    /**
     * A body that cannot be read or parsed falls back to an empty JSONObject, so the status code
     * alone still decides the error.
     */
    private fun Response<*>.toException(): Exception {
        val errorBody = try {
            errorBody()?.string()
        } catch (e: Exception) {
            null
        }

        val errJsonObj = try {
            if (!errorBody.isNullOrEmpty()) JSONObject(errorBody) else JSONObject()
        } catch (e: org.json.JSONException) {
            JSONObject()
        }

        return getErrorResult(this.code(), this.message(), errJsonObj)
    }

    /**
     * Checks "error" before "code". A nested error.msg wins. For code "ma002", matched ignoring
     * case, the "message" field is used, or the generic text if it is empty. A code containing
     * "316" gives the localized same-password string. Any other case returns the generic text,
     * including a JSONException such as an "error" object with no "msg".
     */
    private fun getErrorMessage(errorInfo: JSONObject): String? {
        try {
            if (errorInfo.has("error")) {
                val errorObj = errorInfo.getJSONObject("error")
                return errorObj.getString("msg")
            } else if (errorInfo.has("code")) {
                val errorCode = errorInfo.getString("code")
                if(errorCode.equals("ma002", true)){
                    return errorInfo.optString("message").takeUnless { it.isEmpty() } ?: return "Unable to process your request. Please try again later."
                } else if (errorCode.contains("316")) {
                    return MyEarthLink.appContext.getString(R.string.same_password_error)
                }
            }
        } catch (e: org.json.JSONException) {
        }
        return "Unable to process your request. Please try again later."
    }

    private fun getErrorResult(statusCode: Int, message: String, errorInfo: JSONObject): Exception {
        val errors = getErrorMessage(errorInfo)
        // A 401 always yields Unauthorized, whatever the body says. Every other status becomes
        // Network carrying the parsed message.
        return if (statusCode == 401) {
            NetworkError.Unauthorized()
        } else {
            NetworkError.Network(errors ?: "HTTP $statusCode : $message")
        }
    }

    /**
     * The SSL, unknown-host and timeout exceptions are all IOException subclasses, so they must
     * come before the IOException branch, or they would all become NoInternet. Exceptions that are
     * not IOExceptions, such as a NetworkError thrown by the session refresh, pass through
     * unchanged.
     */
    private fun mapNetworkException(e: Exception): Exception {
        return when (e) {
            is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
            is java.net.UnknownHostException -> NetworkError.NoInternet()
            is java.net.SocketTimeoutException -> NetworkError.Timeout()
            is java.io.IOException -> NetworkError.NoInternet()
            else -> e
        }
    }
}
