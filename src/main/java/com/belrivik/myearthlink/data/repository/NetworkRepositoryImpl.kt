/*
 * Runs authenticated HTTP calls through NetworkApi and turns every outcome into a Result. Each
 * public method switches to ioDispatcher, checks connectivity, asks SessionManager to check and
 * refresh the session, then calls the API. On a first 401 it clears the AILoginManager sync
 * session and its timestamp, refreshes again and calls itself once more. The shared sessionRetried
 * flag limits this to one retry. The mailbox and user-info reads are served from
 * MyAccountDataCache unless forceUpdate is set, and the cache is filled on success. Thrown
 * failures are recorded in Crashlytics and mapped to NetworkError types, and JSON error bodies are
 * turned into text by getErrorMessage.
 */
package com.belrivik.myearthlink.data.repository

import android.util.Log
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.network.api.NetworkApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Item
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes
import com.belrivik.myearthlink.util.MyAccountDataCache
import com.belrivik.myearthlink.util.NetworkUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * ioDispatcher defaults to Dispatchers.IO, and each of the four overridden methods runs its whole
 * body on it through withContext.
 */
class NetworkRepositoryImpl(
    private val api: NetworkApi,
    private val sessionManager: SessionManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NetworkRepository {
    // Set while a request is being retried after a 401, so the retry happens only once
    private var sessionRetried = false

    /**
     * Posts the JSON payload to the given url and returns the response body as text. If body() is
     * null, Kotlin's toString on a null value yields the text "null" rather than a failure.
     */
    override suspend fun processPost(url: String, payload: String): Result<String> = withContext(ioDispatcher) {
        try {
            // A missing connection is returned as a failure directly, so it skips the catch and is
            // not sent to Crashlytics.
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            // getOrThrow moves a failed session refresh into the catch below, where it is recorded
            // and mapped like any other exception.
            sessionManager.checkAndRefreshSession().getOrThrow()
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload)
            val response = api.processPost(url, body)
            if (response.isSuccessful) {
                // A success resets the flag so that a later 401 on any method may trigger its own
                // single retry.
                sessionRetried = false
                return@withContext Result.success(response.body().toString())
            } else if (response.code() == 401 && !sessionRetried) {
                // Clears the stored sync session and its timestamp, then refreshes the session
                // before the one retry.
                AILoginManager.setABSyncSession(null)
                AILoginManager.setABSyncSessionTimestamp(null)
                sessionManager.checkAndRefreshSession().getOrThrow()
                // The flag is set before the recursive call. Trace: the first call gets a 401, the
                // flag becomes true and the method calls itself; if that retry also gets a 401, it
                // takes the else branch, clears the flag and fails with Unauthorized.
                sessionRetried = true
                return@withContext processPost(url, payload)
            } else {
                sessionRetried = false
                // The error is thrown rather than returned, so the catch records it in
                // Crashlytics. The catch also clears the flag and wraps the error in a failure.
                val error = if (response.code() == 401) {
                    NetworkError.Unauthorized()
                } else {
                    val initialErrorString = response.errorBody()?.string()
                    Log.d("error: ", initialErrorString.toString())
                    val errorInfo = try {
                        // A null or empty error body becomes an empty JSONObject. getErrorMessage
                        // then finds neither "error" nor "code" and returns its generic message.
                        if (initialErrorString.isNullOrEmpty()) JSONObject() else JSONObject(initialErrorString)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        JSONObject()
                    }
                    val errorMessage = getErrorMessage(errorInfo)
                        ?: "HTTP ${response.code()} : ${response.errorBody()?.string() ?: response.message()}"
                    NetworkError.Network(errorMessage)
                }
                throw error
            }
        } catch (e: Exception) {
            // The original exception is recorded before mapping, so Crashlytics sees the real type
            // rather than the NetworkError.
            FirebaseCrashlytics.getInstance().recordException(e)
            sessionRetried = false
            // The SSL, unknown-host and timeout exceptions are all IOException subclasses. They
            // must be tested before the generic IOException case, or they would all map to
            // NoInternet. Any other exception is returned as it is.
            val networkError = when (e) {
                is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
                is java.net.UnknownHostException -> NetworkError.NoInternet()
                is java.net.SocketTimeoutException -> NetworkError.Timeout()
                is java.io.IOException -> NetworkError.NoInternet()
                else -> e
            }
            Result.failure(networkError)
        }
    }

    /**
     * Returns the account's mailboxes, from the cache when forceUpdate is false and a cached value
     * exists.
     */
    override suspend fun getMailboxes(forceUpdate: Boolean, accountNumber: String, encodedEmail: String): Result<Mailboxes> = withContext(ioDispatcher) {
        try {
            // A cache hit returns before the connectivity check, so cached data is still served
            // while offline.
            if (!forceUpdate && MyAccountDataCache.singleton().getMailboxes() != null) {
                return@withContext Result.success(MyAccountDataCache.singleton().getMailboxes())
            }
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            // The cache is cleared before fetching. A failed fetch therefore leaves it empty, and
            // the next non-forced call goes to the network.
            MyAccountDataCache.singleton().setMailboxes(null)
            sessionManager.checkAndRefreshSession().getOrThrow()
            // Secondary users query a single mailbox by encoded email, while others list all
            // mailboxes of the account.
            val response = if (AILoginManager.isSecondary()) {
                api.getMailboxByEmail(accountNumber, encodedEmail)
            } else {
                api.getMailboxes(accountNumber)
            }
            if (response.isSuccessful) {
                sessionRetried = false
                val body = response.body()
                Log.d("getMailboxes", "Response : ${response.code()} - ${Gson().toJson(response.body())}")
                return@withContext if (body != null) {
                    // The body may be a full Mailboxes object or one Item. A single Item is
                    // wrapped in a one-element list, so callers and the cache always receive
                    // Mailboxes. Any other type returns a Parse failure without being recorded.
                    val mailboxes = when {
                        body is Mailboxes -> {
                            Log.d("Mailboxes API", "Received ${body.items?.size} items")
                            MyAccountDataCache.singleton().setMailboxes(body)
                            body
                        }
                        body is Item -> {
                            Log.d("Mailboxes API", "Received single mailbox item : $body")
                            Mailboxes().apply { items = arrayListOf(body) }.also {
                                MyAccountDataCache.singleton().setMailboxes(it)
                            }
                        }
                        else -> return@withContext Result.failure(NetworkError.Parse("Invalid response body"))
                    }
                    Result.success(mailboxes)
                } else Result.failure(NetworkError.EmptyBody())
            } else if (response.code() == 401 && !sessionRetried) {
                Log.d("getMailboxes", "Error: ${response.code()} - ${response.errorBody()?.string()}")
                AILoginManager.setABSyncSession(null)
                AILoginManager.setABSyncSessionTimestamp(null)
                sessionManager.checkAndRefreshSession().getOrThrow()
                sessionRetried = true
                // The cache was cleared above, so this retry reaches the network even when
                // forceUpdate is false.
                return@withContext getMailboxes(forceUpdate, accountNumber, encodedEmail)
            } else {
                val errorBodyString = response.errorBody()?.string()
                Log.d("getMailboxes", "Error: ${response.code()} - $errorBodyString")
                sessionRetried = false
                // Unlike processPost, this branch returns the failure instead of throwing it, so
                // HTTP errors here are not sent to Crashlytics. The error body string is read once
                // and reused in the fallback text.
                val errorInfo = try {
                    if (errorBodyString.isNullOrEmpty()) JSONObject() else JSONObject(errorBodyString)
                } catch (e: JSONException) {
                    JSONObject()
                }
                val errorMessage = getErrorMessage(errorInfo)
                val error = if (response.code() == 401) {
                    NetworkError.Unauthorized()
                } else {
                    NetworkError.Network(errorMessage ?: "HTTP ${response.code()} : ${errorBodyString ?: response.message()}")
                }
                Result.failure(error)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            sessionRetried = false
            Log.e("Mailboxes API", "Exception: ${e.message}", e)
            val networkError = when (e) {
                is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
                is java.net.UnknownHostException -> NetworkError.NoInternet()
                is java.net.SocketTimeoutException -> NetworkError.Timeout()
                is java.io.IOException -> NetworkError.NoInternet()
                else -> e
            }
            Result.failure(networkError)
        }
    }

    /**
     * Same flow as getMailboxes for the user profile, with its own cache slot in
     * MyAccountDataCache.
     */
    override suspend fun getUserInfo(
        forceUpdate: Boolean,
        accountNumber: String,
        userId: String
    ): Result<UserInfo> = withContext(ioDispatcher) {
        try {
            if (!forceUpdate && MyAccountDataCache.singleton().getUserInfo() != null) {
                return@withContext Result.success(MyAccountDataCache.singleton().getUserInfo())
            }
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            MyAccountDataCache.singleton().setUserInfo(null)
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = api.getUserInfo(accountNumber, userId)
            if (response.isSuccessful) {
                sessionRetried = false
                // A null body skips this block and falls through to the EmptyBody failure below,
                // leaving the cache empty.
                response.body()?.let {
                    Log.d("UserInfo", "Response : ${response.code()} - ${Gson().toJson(response.body())}")
                    MyAccountDataCache.singleton().setUserInfo(it)
                    return@withContext Result.success(it)
                }
                return@withContext Result.failure(NetworkError.EmptyBody())
            } else if (response.code() == 401 && !sessionRetried) {
                Log.d("UserInfo", "Error: ${response.code()} - ${response.errorBody()?.string()}")
                AILoginManager.setABSyncSession(null)
                AILoginManager.setABSyncSessionTimestamp(null)
                sessionManager.checkAndRefreshSession().getOrThrow()
                sessionRetried = true
                return@withContext getUserInfo(forceUpdate, accountNumber, userId)
            } else {
                // For non-401 errors the body is only logged. The failure text uses just the
                // status code and reason phrase, for example "HTTP 500 : Internal Server Error".
                Log.d("UserInfo", "Error: ${response.code()} - ${response.errorBody()?.string()}")
                sessionRetried = false
                val error = if (response.code() == 401) {
                    NetworkError.Unauthorized()
                } else {
                    NetworkError.Network("HTTP ${response.code()} : ${response.message()}")
                }
                Result.failure(error)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            sessionRetried = false
            val networkError = when (e) {
                is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
                is java.net.UnknownHostException -> NetworkError.NoInternet()
                is java.net.SocketTimeoutException -> NetworkError.Timeout()
                is java.io.IOException -> NetworkError.NoInternet()
                else -> e
            }
            Log.d("UserInfo", "Exception: $networkError")
            Result.failure(networkError)
        }
    }

    /**
     * Same flow as processPost, but it calls the delete endpoint with the account id and mailbox
     * id, sending the JSON payload as the request body.
     */
    override suspend fun deleteMailbox(accountId: String, mailboxId: Int, payload: String): Result<String> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            sessionManager.checkAndRefreshSession().getOrThrow()
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload)
            val response = api.deleteMailbox(accountId, mailboxId, body)
            if (response.isSuccessful) {
                sessionRetried = false
                return@withContext Result.success(response.body().toString())
            } else if (response.code() == 401 && !sessionRetried) {
                AILoginManager.setABSyncSession(null)
                AILoginManager.setABSyncSessionTimestamp(null)
                sessionManager.checkAndRefreshSession().getOrThrow()
                sessionRetried = true
                return@withContext deleteMailbox(accountId, mailboxId, payload)
            } else {
                sessionRetried = false
                val error = if (response.code() == 401) {
                    NetworkError.Unauthorized()
                } else {
                    val initialErrorString = response.errorBody()?.string()
                    Log.d("error: ", initialErrorString.toString())
                    val errorInfo = try {
                        if (initialErrorString.isNullOrEmpty()) JSONObject() else JSONObject(initialErrorString)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        JSONObject()
                    }
                    val errorMessage = getErrorMessage(errorInfo)
                        ?: "HTTP ${response.code()} : ${response.errorBody()?.string() ?: response.message()}"
                    NetworkError.Network(errorMessage)
                }
                throw error
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            sessionRetried = false
            val networkError = when (e) {
                is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
                is java.net.UnknownHostException -> NetworkError.NoInternet()
                is java.net.SocketTimeoutException -> NetworkError.Timeout()
                is java.io.IOException -> NetworkError.NoInternet()
                else -> e
            }
            Result.failure(networkError)
        }
    }

    /**
     * Derives display text from a parsed error body. Examples: {"error":{"msg":"x"}} gives "x".
     * {"code":"MA002","message":""} matches without regard to case and falls back to the generic
     * text because the message is empty. {"code":"E316"} gives the same-password string resource.
     * Any other code gives the generic text.
     */
    private fun getErrorMessage(errorInfo: JSONObject): String? {
        try {
            return if (errorInfo.has("error")) {
                errorInfo.getJSONObject("error").getString("msg")
            } else {
                // A body with no "error" object and no "code" key throws JSONException here, which
                // the catch turns into the generic message.
                val code = errorInfo.getString("code")
                if (code.equals("ma002", true)) {
                    errorInfo.getString("message").takeIf { !it.isNullOrEmpty() }
                        ?: "Unable to process your request. Please try again later."
                } else if (code.contains("316")) {
                    // The text is read through the application context from MyEarthLink, so the
                    // message follows the app's string resources.
                    MyEarthLink.getAppContext().getString(R.string.same_password_error)
                } else {
                    "Unable to process your request. Please try again later."
                }
            }
        } catch (e: JSONException) {
            return "Unable to process your request. Please try again later."
        }
    }
}
