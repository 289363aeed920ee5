/*
 * Wraps four multi-factor authentication calls on AuthApi (requesting an OTP, verifying it,
 * fetching a profile security question and verifying its answer) so each returns a Kotlin Result
 * instead of throwing. Every method switches to the injected dispatcher, checks connectivity,
 * calls the API and then sorts the HTTP response. Success bodies pass through, 422 and 423 become
 * ConsumerAuthException(5001), and other errors go through handleErrorResponse. A 400, or an
 * ABSyncException with code 3001 or 3002, triggers a SessionManager refresh followed by a nested
 * call of the same method, with the shared sessionRetried flag stopping that nested call from
 * refreshing again.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.core.di.util.ExceptionMapper
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.data.network.api.AuthApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestionModel
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.Response
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.util.ABSyncException
import com.belrivik.myearthlink.util.ConsumerAuthException
import com.belrivik.myearthlink.util.NetworkUtils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles Multi-Factor Authentication requests, refreshing the session once
 * and retrying when the server reports an expired session.
 */
class MfaRepositoryImpl(
    private val loginApi: AuthApi,
    private val sessionManager: SessionManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MfaRepository {

    // Set while a session refresh + retry is in progress so it happens only once.
    private var sessionRetried = false

    // ============= GET OTP =============

    override suspend fun getOtp(
        postSmsModel: PostSmsModel
    ): Result<GetOtpResponseModel> = withContext(ioDispatcher) {
        // The try also covers handleErrorResponse, so the exceptions it throws land in the catch
        // blocks below instead of escaping the coroutine.
        try {
            // With no connectivity no request is sent and NoInternet is returned at once, though
            // the finally block still runs and clears the flag.
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            // Only the first attempt's response is inspected here; a retry produces its own
            // response inside the nested call.
            val initialResponse = loginApi.getOtp(postSmsModel)

            when {
                initialResponse.isSuccessful -> {
                    // A successful status with a null body is reported as failure 5001, not as
                    // success.
                    initialResponse.body()?.let { result ->
                        Result.success(result)
                    } ?: Result.failure(ConsumerAuthException(5001))
                }

                // The nested getOtp call sees sessionRetried set, so if it gets 400 again it falls
                // through to the else branch and the error body is parsed instead of refreshing a
                // second time.
                initialResponse.code() == 400 && !sessionRetried -> {
                    sessionRetried = true
                    // The refresh completes before the nested call, so the repeated request is
                    // sent only after the session check.
                    sessionManager.checkAndRefreshSession()
                    getOtp(postSmsModel)
                }

                // 422 and 423 skip error-body parsing and both map to the same
                // ConsumerAuthException code.
                initialResponse.code() == 422 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                initialResponse.code() == 423 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                else -> handleErrorResponse(
                    Gson().fromJson(
                        initialResponse.errorBody()?.string(),
                        Response::class.java
                    )
                )
            }

        } catch (e: ABSyncException) {
            // Once a refresh has already been tried, the failure is returned as it is, so the
            // caller gets a Result instead of an exception escaping its coroutine.
            if (sessionRetried) return@withContext Result.failure(e)
            // Reached when the API call throws, or when handleErrorResponse rethrows a server
            // error. For example, an error body with code 3001 on the first attempt leads to one
            // refresh and one retry. The same code inside the retry returns failure through the
            // check above.
            when (e.errorCode) {
                3001, 3002 -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    getOtp(postSmsModel)
                }
                else -> Result.failure(e)
            }

        } catch (e: Exception) {
            // Any other exception, including the NullPointerException handleErrorResponse throws
            // for a missing or unparsable error body, goes to ExceptionMapper with
            // ConsumerAuthException(5001) as the fallback.
            Result.failure(ExceptionMapper.mapException(e, ConsumerAuthException(5001)))
        } finally {
            // This also runs when the nested call returns, so after a retry the flag is already
            // false before the outer call finishes.
            sessionRetried = false
        }
    }

    /**
     * Follows the same steps as getOtp, applied to submitting the OTP for verification.
     */
    override suspend fun otpVerify(
        otpLoginRequestModel: OtpLoginRequestModel
    ): Result<VerifyQuesResponseModel> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            // Both this call and verifySecurityQuestion yield VerifyQuesResponseModel, so callers
            // handle either verification path with one result type.
            val initialResponse = loginApi.otpVerify(otpLoginRequestModel)

            when {
                initialResponse.isSuccessful -> {
                    initialResponse.body()?.let { result ->
                        Result.success(result)
                    } ?: Result.failure(ConsumerAuthException(5001))
                }

                // The same single-refresh guard as in getOtp. The recursion targets otpVerify with
                // the unchanged request model.
                initialResponse.code() == 400 && !sessionRetried -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    otpVerify(otpLoginRequestModel)
                }

                initialResponse.code() == 422 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                initialResponse.code() == 423 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                else -> handleErrorResponse(
                    Gson().fromJson(
                        initialResponse.errorBody()?.string(),
                        Response::class.java
                    )
                )
            }

        } catch (e: ABSyncException) {
            // Once a refresh has been tried in this call chain, the failure is returned unchanged,
            // just as in getOtp.
            if (sessionRetried) return@withContext Result.failure(e)
            when (e.errorCode) {
                3001, 3002 -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    otpVerify(otpLoginRequestModel)
                }
                else -> Result.failure(e)
            }
        } catch (e: Exception) {
            Result.failure(ExceptionMapper.mapException(e, ConsumerAuthException(5001)))
        } finally {
            sessionRetried = false
        }
    }

    /**
     * Follows the same steps as getOtp. The email string is handed to the API exactly as the
     * caller supplies it.
     */
    override suspend fun getProfileQuestion(
        base64Email: String
    ): Result<SecurityQuestionModel> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            val initialResponse = loginApi.getProfileQuestion(base64Email)

            when {
                initialResponse.isSuccessful -> {
                    initialResponse.body()?.let { result ->
                        Result.success(result)
                    } ?: Result.failure(ConsumerAuthException(5001))
                }

                // A 400 on the first attempt refreshes the session and repeats the same question
                // lookup once.
                initialResponse.code() == 400 && !sessionRetried -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    getProfileQuestion(base64Email)
                }

                initialResponse.code() == 422 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                initialResponse.code() == 423 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                else -> handleErrorResponse(
                    Gson().fromJson(
                        initialResponse.errorBody()?.string(),
                        Response::class.java
                    )
                )
            }

        } catch (e: ABSyncException) {
            // With the flag already set, an expired-session code from the retry is returned as a
            // failure.
            if (sessionRetried) return@withContext Result.failure(e)
            when (e.errorCode) {
                3001, 3002 -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    getProfileQuestion(base64Email)
                }
                else -> Result.failure(e)
            }

        } catch (e: Exception) {
            Result.failure(ExceptionMapper.mapException(e, ConsumerAuthException(5001)))
        } finally {
            sessionRetried = false
        }
    }

    /**
     * Follows the same steps as getOtp, for sending a security-question answer.
     */
    override suspend fun verifySecurityQuestion(
        putSecurityQuestionModel: PutSecurityQuestionModel
    ): Result<VerifyQuesResponseModel> = withContext(ioDispatcher) {
        try {
            if (!NetworkUtils.isNetworkAvailable(null, false, false)) {
                return@withContext Result.failure(NetworkError.NoInternet())
            }
            val initialResponse = loginApi.verifySecurityQuestion(putSecurityQuestionModel)

            when {
                initialResponse.isSuccessful -> {
                    initialResponse.body()?.let { result ->
                        Result.success(result)
                    } ?: Result.failure(ConsumerAuthException(5001))
                }

                // A 400 on the first attempt refreshes the session and resends the same answer
                // model once.
                initialResponse.code() == 400 && !sessionRetried -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    verifySecurityQuestion(putSecurityQuestionModel)
                }

                initialResponse.code() == 422 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                initialResponse.code() == 423 -> {
                    Result.failure(ConsumerAuthException(5001))
                }

                else -> handleErrorResponse(
                    Gson().fromJson(
                        initialResponse.errorBody()?.string(),
                        Response::class.java
                    )
                )
            }

        } catch (e: ABSyncException) {
            // Returns the retry's ABSyncException without a further refresh.
            if (sessionRetried) return@withContext Result.failure(e)
            when (e.errorCode) {
                3001, 3002 -> {
                    sessionRetried = true
                    sessionManager.checkAndRefreshSession()
                    verifySecurityQuestion(putSecurityQuestionModel)
                }
                else -> Result.failure(e)
            }

        } catch (e: Exception) {
            Result.failure(ExceptionMapper.mapException(e, ConsumerAuthException(5001)))
        } finally {
            sessionRetried = false
        }
    }

    // ============= ERROR HANDLING =============

    private fun handleErrorResponse(errorResponse: Response<*>?): Result<Nothing> {
        // Never yields success. It either returns failure 5001 or throws, and the caller's catch
        // blocks turn the throw into a Result. A null argument, as when Gson gets a null error
        // body, throws NullPointerException.
        return errorResponse?.let { response ->
            when {
                // The server error is rethrown as ABSyncException with its code and message, so
                // the caller's catch decides whether the code calls for a refresh and retry.
                response.error != null -> {
                    response.error?.let { error ->
                        throw ABSyncException(error.code, error.message)
                    }
                }
                // A body that carries a return payload alongside an error status is still reported
                // as failure 5001.
                response.`return` != null -> {
                    Result.failure(ConsumerAuthException(5001))
                }
                else -> throw NullPointerException("Both error and return are null")
            }
        } ?: throw NullPointerException("Response is null")
    }
}
