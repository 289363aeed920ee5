/*
 * Keeps address-book contacts and groups in step between a remote ContactApi and the local
 * CacheManager store, and reads contacts from the device. Every remote method first asks
 * SessionManager to refresh the session. It then makes the request through safeApiCall, which
 * clears the stored ABSync session and retries once when the server answers 401. Reads return cold
 * Flows that run on the IO dispatcher and wrap each outcome in a Result, while writes are suspend
 * functions on the IO dispatcher that return a Result directly. Non-2xx responses become
 * NetworkError values through toException and getErrorResult, and thrown exceptions are translated
 * by mapNetworkException, so the remote methods report failures as Result.failure.
 */
package com.belrivik.myearthlink.data.repository

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.network.api.ContactApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.domain.repository.ContactRepository
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeletedContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.GetMFUData
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * Holds no mutable state of its own; everything it changes lives in the injected CacheManager and
 * SessionManager or in AILoginManager's session values. contactApi is internal rather than
 * private, so other code in the module can reach the API directly.
 */
class ContactRepositoryImpl (internal val contactApi: ContactApi, private val cacheManager: CacheManager, private val sessionManager: SessionManager) :
    ContactRepository {

    // Safe API call that handles session refresh on 401
    private suspend fun <T> safeApiCall(
        apiCall: suspend () -> retrofit2.Response<T>
    ): Response<T> {
        // The first attempt's response is returned unchanged for every status except 401.
        val response = apiCall()
        if (response.code() == 401) {
            // Session expired, try refresh and retry for caller
            AILoginManager.setABSyncSession(null)
            AILoginManager.setABSyncSessionTimestamp(null)
            // If the refresh fails, getOrThrow throws out of safeApiCall and the caller's catch
            // block maps the error; no retry is made.
            sessionManager.checkAndRefreshSession().getOrThrow()
            // Only one retry is made; a second 401 goes back to the caller, whose toException
            // turns it into NetworkError.Unauthorized.
            return apiCall() // Retry after refresh
        }
        return response
    }

    /**
     * Emits exactly one Result: the server's contact list, or a failure. A successful response
     * with no body counts as an empty list, not an error.
     */
    override suspend fun getContactIds(uuid: String): Flow<Result<List<Contact>>> = flow {
        try {
            // A failed refresh throws here and is emitted as a failure without any request being
            // sent.
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getContactIds(uuid) }
            if (response.isSuccessful) {
                val contacts = response.body() ?: emptyList()
                emit(Result.success(contacts))
            } else {
                // Throwing inside the try sends HTTP errors down the same emit path as transport
                // errors; toException builds the NetworkError, which then passes through
                // mapNetworkException.
                throw response.toException()
            }
        } catch (e: Exception) {
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Can emit twice: first the cached contacts that have a non-null obj, then the server list.
     * With an empty cache only the network result is emitted. If the network step fails after the
     * cache was emitted, collectors receive a success followed by a failure.
     */
    override suspend fun getContacts(uuid: String): Flow<Result<List<Contact>>> = flow {
        try {
            // Emit cached contacts first
            val cachedContacts = cacheManager.contactsLoadFromDB().values
                .mapNotNull { it.obj }
            if (cachedContacts.isNotEmpty()) {
                emit(Result.success(cachedContacts))
            }

            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getContacts(uuid) }
            if (response.isSuccessful) {
                val contacts = response.body() ?: emptyList()
                // Each returned contact is written to the cache one by one; contacts in the cache
                // but missing from the response are not removed here.
                contacts.forEach { cacheManager.contactSaveToDB(it) }
                emit(Result.success(contacts))
            } else {
                throw response.toException()
            }
        } catch (e: Exception) {
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unlike the list methods, a 2xx response with a null body counts as a failure here.
     */
    override suspend fun getContactDetails(uuid: String, contactId: String): Flow<Result<Contact>> = flow {
        try {
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getContactDetails(uuid, contactId) }
            if (response.isSuccessful && response.body() != null) {
                val contact = response.body()!!
                // The fetched contact replaces its cached copy through editContactInDB instead of
                // being saved as new.
                cacheManager.editContactInDB(contact)
                emit(Result.success(contact))
            } else {
                // For a 2xx response with no body there is no error body, so errorObj is empty and
                // getErrorMessage falls back to its generic text, giving NetworkError.Network with
                // that message.
                throw response.toException()
            }
        } catch (e: Exception) {
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun addContact(uuid: String, contact: Contact): Result<Contact> =
        withContext(Dispatchers.IO) {
            try {
                // Only addContact checks connectivity up front; with no network it returns
                // NoInternet without refreshing the session or calling the API.
                if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                    return@withContext Result.failure(NetworkError.NoInternet())
                }
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.addContact(uuid, contact) }
                if (response.isSuccessful && response.body() != null) {
                    val addedContact = response.body()!!
                    cacheManager.contactSaveToDB(addedContact)
                    Result.success(addedContact)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    override suspend fun updateContact(uuid: String, contactId: String, contact: Contact): Result<Contact> =
        withContext(Dispatchers.IO) {
            try {
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.updateContact(uuid, contactId, contact) }
                if (response.isSuccessful && response.body() != null) {
                    val updatedContact = response.body()!!
                    cacheManager.editContactInDB(updatedContact)
                    Result.success(updatedContact)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    override suspend fun deleteContacts(uuid: String, deleteContacts: DeleteContacts): Result<DeletedContacts> =
        withContext(Dispatchers.IO) {
            try {
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.deleteContacts(uuid, deleteContacts) }
                if (response.isSuccessful && response.body() != null) {
                    val deletedContacts = response.body()!!
                    // Cache entries are removed for the ids the server reports as deleted, not for
                    // the ids in the request, so anything the server did not delete stays cached.
                    deletedContacts.ids.forEach { cacheManager.contactsDeleteFromDB(it) }
                    Result.success(deletedContacts)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    /**
     * Mirrors getContactIds for groups: one emission, and a null body is treated as an empty list.
     */
    override suspend fun getGroupIds(uuid: String): Flow<Result<List<Group>>> = flow {
        try {
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getGroupIds(uuid) }
            if (response.isSuccessful) {
                val groups = response.body() ?: emptyList()
                emit(Result.success(groups))
            } else {
                throw response.toException()
            }
        } catch (e: Exception) {
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Uses the same two-step emission as getContacts: first the cached groups with a non-null obj,
     * then the server list, each group of which is saved to the cache.
     */
    override suspend fun getGroups(uuid: String): Flow<Result<List<Group>>> = flow {
        try {
            // Emit cached groups first
            val cachedGroups = cacheManager.groupsLoadFromDB().values
                .mapNotNull { it.obj }
            if (cachedGroups.isNotEmpty()) {
                emit(Result.success(cachedGroups))
            }
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getGroups(uuid) }
            if (response.isSuccessful) {
                val groups = response.body() ?: emptyList()
                groups.forEach { cacheManager.groupsSaveToDB(it) }
                emit(Result.success(groups))
            } else {
                throw response.toException()
            }
        } catch (e: Exception) {
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun addGroup(uuid: String, group: Group): Result<Group> =
        withContext(Dispatchers.IO) {
            try {
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.addGroup(uuid, group) }
                if (response.isSuccessful && response.body() != null) {
                    val addedGroup = response.body()!!
                    cacheManager.groupsSaveToDB(addedGroup)
                    Result.success(addedGroup)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    override suspend fun updateGroup(uuid: String, groupId: String, group: Group): Result<Group> =
        withContext(Dispatchers.IO) {
            try {
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.updateGroup(uuid, groupId, group) }
                if (response.isSuccessful && response.body() != null) {
                    val updatedGroup = response.body()!!
                    // Updated groups are written with groupsSaveToDB, the same call addGroup uses,
                    // whereas contacts use editContactInDB.
                    cacheManager.groupsSaveToDB(updatedGroup)
                    Result.success(updatedGroup)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    /**
     * The server answers with a DeletedContacts, whose ids are treated as group ids and removed
     * from the group cache.
     */
    override suspend fun deleteGroups(uuid: String, deleteGroups: DeleteGroups): Result<DeletedContacts> =
        withContext(Dispatchers.IO) {
            try {
                sessionManager.checkAndRefreshSession().getOrThrow()
                val response = safeApiCall { contactApi.deleteGroups(uuid, deleteGroups) }
                if (response.isSuccessful && response.body() != null) {
                    val deletedGroups = response.body()!!
                    deletedGroups.ids.forEach { cacheManager.groupsDeleteFromDB(it) }
                    Result.success(deletedGroups)
                } else {
                    Result.failure(response.toException())
                }
            } catch (e: Exception) {
                Result.failure(mapNetworkException(e))
            }
        }

    override suspend fun getMFUData(uuid: String): Flow<Result<GetMFUData>> = flow {
        try {
            sessionManager.checkAndRefreshSession().getOrThrow()
            val response = safeApiCall { contactApi.getMFUData(uuid) }
            if (response.isSuccessful && response.body() != null) {
                emit(Result.success(response.body()!!))
            } else {
                // The error body is read once and reused for both the log line and the JSON parse.
                // An OkHttp response body can only be consumed once, so this branch builds the
                // error itself instead of calling toException after reading it.
                val errorBody = response.errorBody()?.string()
                Log.e("MFUDataHandler", "MFU fetch HTTP error: status=${response.code()}, body=${errorBody ?: "<empty>"}")
                // An empty or non-JSON error body becomes an empty JSONObject, so getErrorResult
                // still produces a message.
                val errorObj = try {
                    if (!errorBody.isNullOrEmpty()) JSONObject(errorBody) else JSONObject()
                } catch (_: JSONException) {
                    JSONObject()
                }
                val errorResult = getErrorResult(response.code(), response.message(), errorObj)
                emit(Result.failure(errorResult))
            }
        } catch (e: Exception) {
            // Only the exception type and message are logged; the exception is then mapped and
            // emitted as in the other flows.
            Log.e("MFUDataHandler", "MFU fetch failed for mfu/$uuid/webmailInitialLogin: ${e.javaClass.simpleName}: ${e.message}")
            emit(Result.failure(mapNetworkException(e)))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Without READ_CONTACTS permission the flow emits one empty list and completes without
     * querying the device.
     */
    override suspend fun getDeviceContacts(lastUpdated: Long): Flow<List<ContactWrapper>> = flow {
        val contactWrappers = mutableListOf<ContactWrapper>()
        if (ContextCompat.checkSelfPermission(
                MyEarthLink.appContext,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED) {
            emit(contactWrappers)
            return@flow
        }
        // Reads the contacts changed after lastUpdated, with their emails and phones, and emits
        // them as one list; a lastUpdated of 0 takes every device contact.
        emitDeviceContacts(lastUpdated)
    }.flowOn(Dispatchers.IO)

    /**
     * Emits every cached wrapper once, including those whose obj is null, which getContacts
     * filters out.
     */
    override suspend fun getCachedContacts(): Flow<List<ContactWrapper>> = flow {
        val cachedContacts = cacheManager.contactsLoadFromDB().values.toList()
        emit(cachedContacts)
    }.flowOn(Dispatchers.IO)

    /**
     * Works like getCachedContacts, but for the group cache.
     */
    override suspend fun getCachedGroups(): Flow<List<GroupWrapper>> = flow {
        val cachedGroups = cacheManager.groupsLoadFromDB().values.toList()
        emit(cachedGroups)
    }.flowOn(Dispatchers.IO)


    // Helper extension
    private fun Response<*>.toException(): Exception {
        // The error body is consumed here, so nothing may read it before this call.
        val errorBodyString = errorBody()?.string()
        val errorObj = try {
            // An empty body, or one that is not valid JSON, becomes an empty object; for example,
            // an HTML error page yields the generic message from getErrorMessage.
            if (!errorBodyString.isNullOrEmpty()) JSONObject(errorBodyString) else JSONObject()
        } catch (_: JSONException) {
            JSONObject()
        }
        return getErrorResult(code(), message(), errorObj)
    }

    /**
     * Checks the error JSON in a fixed order: an "error" object's "msg" wins, then the "code"
     * rules. Anything else ends at the generic text, including an "error" value that is not an
     * object or lacks "msg", which throws JSONException.
     */
    private fun getErrorMessage(errorInfo: JSONObject): String? {
        try {
            // Check if "error" key exists and extract "msg"
            if (errorInfo.has("error")) {
                return errorInfo.getJSONObject("error").getString("msg")
            }

            // Check if "code" key exists and map it to a message
            if (errorInfo.has("code")) {
                val code = errorInfo.getString("code")
                when {
                    // For example, {"code":"MA002","message":"Bad input"} returns "Bad input",
                    // while the same code with an empty or missing message falls through to the
                    // generic text.
                    code.equals("ma002", ignoreCase = true) -> {
                        val errorMessage = errorInfo.optString("message")
                        if (!errorMessage.isNullOrEmpty()) {
                            return errorMessage
                        }
                    }
                    // Any code containing 316, such as "E316", maps to the localized same-password
                    // message; this test runs only when the code is not ma002.
                    code.contains("316") -> return MyEarthLink.appContext.getString(R.string.same_password_error)
                }
            }
        } catch (e: JSONException) {
            // Ignore JSON exceptions
        }
        return "Unable to process your request. Please try again later."
    }

    /**
     * Status 401 always becomes Unauthorized, whatever the body says; every other status becomes
     * NetworkError.Network carrying the message taken from the body.
     */
    private fun getErrorResult(responseCode: Int, responseMessage: String, errorInfo: JSONObject): Exception {
        val errorMessage = getErrorMessage(errorInfo)

        // A 401 response code maps to Unauthorized
        return if (responseCode == 401) {
            NetworkError.Unauthorized()
        } else {
            NetworkError.Network(errorMessage ?: "HTTP $responseCode : $responseMessage")
        }
    }

    private fun mapNetworkException(e: Exception): Exception {
        // Order matters: SSLHandshakeException, UnknownHostException and SocketTimeoutException
        // are all IOExceptions, so they must be tested before the general IOException branch, or
        // they would all become NoInternet. Any exception that is not an IOException is returned
        // as is.
        return when (e) {
            is javax.net.ssl.SSLHandshakeException -> NetworkError.SSLHandshakeException()
            is java.net.UnknownHostException -> NetworkError.NoInternet()
            is java.net.SocketTimeoutException -> NetworkError.Timeout()
            is java.io.IOException -> NetworkError.NoInternet()
            else -> e
        }
    }
}
