/*
 * Runs multi-factor authentication requests and wraps each response in a Flow of Result, with the
 * network work moved to Dispatchers.IO. Most endpoints are keyed by the Base64 form of the
 * logged-in username. On a 401, most methods wait for the session manager's refresh and then
 * collect their own flow once more, with SessionRetry in that call's coroutine context, so a
 * second 401 fails instead of recursing; postSms has no such retry. Thrown exceptions become
 * Result.failure through catch, and sessionExpire is one field shared by every call on this
 * instance.
 */
package com.belrivik.myearthlink.data.repository

import android.util.Base64

import com.belrivik.myearthlink.data.network.api.MultiFactorApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateApp
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateAppToken
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetQuestionsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.MfaPutModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostVerifySmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PutQuestionMfa
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.QuestionPutRequestItem
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel

import java.nio.charset.StandardCharsets
import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion

class MultiFactorRepositoryImpl(
    private val api: MultiFactorApi,
    private val sessionManager: SessionManager,
) : MultiFactorRepo {

    // Set while a request is retried after a 401 and a session refresh, so the retry happens only once.
    private var sessionExpire = false

    // Present in the context of a request re-issued after a 401 and a session refresh, so each call
    // retries only once without sharing state with other calls running at the same time.
    private object SessionRetry : CoroutineContext.Element, CoroutineContext.Key<SessionRetry> {
        /**
         * Acting as its own key lets the same object be added to a context and looked up with
         * context[SessionRetry].
         */
        override val key: CoroutineContext.Key<*> get() = this
    }

    /**
     * Encodes the username's UTF-8 bytes with NO_WRAP so no line breaks reach the request value; a
     * null username is encoded as an empty string, and "ab" would give "YWI=".
     */
    private fun getBase64Email(): String {
        return Base64.encodeToString(
            (AILoginManager.getUsername() ?: "").toByteArray(StandardCharsets.UTF_8),
            Base64.NO_WRAP
        )
    }

    private fun getAccountId(): String {
        return AILoginManager.getAccountNumber().toString()
    }

    /**
     * Emits the body on success, a default SettingMfaModel when a successful response has no body,
     * and a failure for any other status once the single 401 retry is used up.
     */
    override fun getAuthStatus(): Flow<Result<SettingMfaModel>> = flow {
        val response = api.getAuthStatus(getBase64Email())
        if (response.isSuccessful) {
            response.body()?.let {
                emit(Result.success(it))
                return@flow
            }
            emit(Result.success(SettingMfaModel()))
            return@flow

        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            // The re-issued call carries SessionRetry in its context, so a second 401 there skips
            // this branch and ends in failure instead of looping.
            sessionExpire = true
            // The refresh finishes before the flow is collected again, and an exception thrown by
            // it reaches catch below and is emitted as a failure.
            sessionManager.checkAndRefreshSession()
            // flowOn adds SessionRetry to the context the re-issued flow runs in, so its
            // currentCoroutineContext check finds it; the Result it emits is passed straight
            // through.
            emitAll(getAuthStatus().flowOn(SessionRetry))
            return@flow
        }
        emit(Result.failure(Exception("Failed to get auth status")))
    }.catch {
        sessionExpire = false
        emit(Result.failure(it))
    }.onCompletion {
        // Runs on every ending, whether success, failure or cancellation.
        sessionExpire = false
    }.flowOn(Dispatchers.IO)

    override fun putAuth(mfaPutModel: MfaPutModel): Flow<Result<SettingMfaModel>> = flow {
        val response = api.putAuth(getBase64Email(), mfaPutModel)
        val body = response.body()
        // Both successful branches emit a success, with an empty SettingMfaModel standing in when
        // the body is null, as in getAuthStatus.
        if (response.isSuccessful && body != null) {
            emit(Result.success(body))
            return@flow
        } else if (response.isSuccessful && body == null) {
            emit(Result.success(SettingMfaModel()))
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(putAuth(mfaPutModel).flowOn(SessionRetry))
            return@flow
        }
        emit(Result.failure(Exception("Failed to update auth")))
    }.catch {
        sessionExpire = false
        emit(Result.failure(it))
    }.onCompletion {
        sessionExpire = false
    }.flowOn(Dispatchers.IO)

    override fun getQuestions(): Flow<Result<GetQuestionsModel>> = flow {
        val response = api.getQuestions()
        // Unlike the username-keyed calls, this request sends no username, and a successful
        // response without a body falls through to the failure emission.
        if (response.isSuccessful && response.body() != null) {
            sessionExpire = false
            // The body was checked non-null in the condition above, so the !! depends on body()
            // giving the same value on both calls.
            emit(Result.success(response.body()!!))
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(getQuestions().flowOn(SessionRetry))
            return@flow
        }
        sessionExpire = false
        emit(Result.failure(Exception("Failed to get questions")))
    }.catch {
        sessionExpire = false
        emit(Result.failure(it))
    }.onCompletion {
        sessionExpire = false
    }.flowOn(Dispatchers.IO)

    override fun authApp(): Flow<Result<AuthenticateApp>> = flow {
        val response = api.authApp(getBase64Email())
        // A successful response without a body skips this branch and the 401 branch, and ends in
        // the failure emission below.
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let {
                emit(Result.success(it))
            }
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(authApp().flowOn(SessionRetry))
            return@flow
        }
        emit(Result.failure(Exception("Failed to authenticate app")))
    }.catch {
        // catch does not reset sessionExpire in this flow; onCompletion below still runs after
        // catch has emitted, because catch completes the flow normally.
        emit(Result.failure(it))
    }.onCompletion {
        sessionExpire = false
    }.flowOn(Dispatchers.IO)

    override fun authAppToken(token: String): Flow<Result<AuthenticateAppToken>> = flow {
        // The same token is passed again when the call is re-issued after a 401.
        val response = api.authAppToken(getBase64Email(), token)
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let {
                emit(Result.success(it))
            }
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(authAppToken(token).flowOn(SessionRetry))
            return@flow
        }
        emit(Result.failure(Exception("Failed to authenticate with token")))
    }.catch {
        emit(Result.failure(it))
    }.onCompletion {
        sessionExpire = false
    }.flowOn(Dispatchers.IO)

    override fun putQuestion(
        accountId: String,
        quesId: String,
        putQuestionMfa: PutQuestionMfa
    ): Flow<Result<Unit>> = flow {
        // The account and question ids come from the caller rather than AILoginManager, and any
        // 2xx status counts as success with the body ignored.
        val response = api.putQuestion(accountId, quesId, putQuestionMfa)
        if (response.isSuccessful) {
            emit(Result.success(Unit))
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(putQuestion(accountId, quesId, putQuestionMfa).flowOn(SessionRetry))
            return@flow
        }
        emit(Result.failure(Exception("Failed to put question")))
    }.onCompletion {
        sessionExpire = false
    }.catch {
        emit(Result.failure(it))
    }.flowOn(Dispatchers.IO)

    override fun putQuestionArray(putQuestionMfaList: ArrayList<QuestionPutRequestItem>): Flow<Result<Unit>> = flow {
        val response = api.putQuestionArray(getBase64Email(), putQuestionMfaList)
        // 204 is checked first, but any other 2xx also reaches the success branch below; a 401 is
        // never successful, so the order of these checks does not change the result.
        if (response.code() == 204) {
            emit(Result.success(Unit))
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(putQuestionArray(putQuestionMfaList).flowOn(SessionRetry))
            return@flow
        } else if (response.isSuccessful) {
            emit(Result.success(Unit))
            return@flow
        }
        emit(Result.failure(Exception("Failed to put questions")))
    }.onCompletion {
        sessionExpire = false
    }.catch {
        emit(Result.failure(it))
    }.flowOn(Dispatchers.IO)

    /**
     * Has no 401 branch, so any unsuccessful status, or a successful one with no body, is emitted
     * as a failure, and sessionExpire is never set or cleared here.
     */
    override fun postSms(postSmsModel: PostSmsModel): Flow<Result<GetOtpResponseModel>> = flow {
        val response = api.postSms(postSmsModel)
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let {
                emit(Result.success(it))
            }
        } else {
            emit(Result.failure(Exception("Failed to send SMS")))
        }
    }.catch {
        emit(Result.failure(it))
    }.flowOn(Dispatchers.IO)

    override fun postVerifySms(postVerifySmsModel: PostVerifySmsModel): Flow<Result<AuthenticateAppToken>> = flow {
        val response = api.postVerifySms(postVerifySmsModel)
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let {
                emit(Result.success(it))
            }
            return@flow
        } else if (currentCoroutineContext()[SessionRetry] == null && response.code() == 401) {
            sessionExpire = true
            sessionManager.checkAndRefreshSession()
            emitAll(postVerifySms(postVerifySmsModel).flowOn(SessionRetry))
            return@flow
        } else {
            emit(Result.failure(Exception("Failed to verify SMS")))
        }
    }.onCompletion {
        sessionExpire = false
    }.catch {
        emit(Result.failure(it))
    }.flowOn(Dispatchers.IO)

}
