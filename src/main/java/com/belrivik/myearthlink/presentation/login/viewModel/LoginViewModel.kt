/*
 * Runs the login screens' network steps: email and password sign-in, requesting and checking a
 * one-time code, and fetching and answering security questions. Each step is a coroutine in
 * viewModelScope that publishes Loading, calls AuthApiUseCase or MfaUseCase, and maps the returned
 * Result to a UiState the same way: success becomes Success, ConsumerAuthException becomes
 * ConsumerAuthError, NetworkError.Timeout becomes TimeOut, and anything else becomes Error. Login
 * also needs a device token, held in a shared StateFlow. getTokenWithRetry fills it from saved
 * preferences, from Firebase Messaging, or, after failed attempts, from the stored device UUID,
 * and login suspends until that value is non-empty. The two clear methods reset the code request
 * and code check states.
 */
package com.belrivik.myearthlink.presentation.login.viewModel

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.domain.usecase.MfaUseCase
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestionModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.util.ConsumerAuthException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Both use cases come in through the constructor; the class creates neither of them.
 */
class LoginViewModel(
    private val authUseCase: AuthApiUseCase,
    private val mfaUseCase: MfaUseCase
) : ViewModel() {

    /**
     * Login results go out on a SharedFlow with no replay, unlike the other calls' StateFlows, so
     * a value emitted while nothing collects is dropped and a later collector never receives it.
     */
    private val _authApiState = MutableSharedFlow<UiState<LoginResponse>>()
    val authApiState: SharedFlow<UiState<LoginResponse>> = _authApiState.asSharedFlow()

    /**
     * Starts at Initial and holds only the latest state; clearSendOtpState puts it back to
     * Initial.
     */
    private val _otpApiState = MutableStateFlow<UiState<GetOtpResponseModel>>(UiState.Initial)
    val otpApiState: StateFlow<UiState<GetOtpResponseModel>> = _otpApiState

    private val _otpVerifyApiState =
        MutableStateFlow<UiState<VerifyQuesResponseModel>>(UiState.Initial)
    val otpVerifyApiState: StateFlow<UiState<VerifyQuesResponseModel>> = _otpVerifyApiState

    private val _securityQuesApiState =
        MutableStateFlow<UiState<SecurityQuestionModel>>(UiState.Initial)
    val securityQuesApiState: StateFlow<UiState<SecurityQuestionModel>> = _securityQuesApiState

    private val _securityQuesVerificationApiState = MutableStateFlow<UiState<VerifyQuesResponseModel>>(UiState.Initial)
    val securityQuesVerificationApiState: StateFlow<UiState<VerifyQuesResponseModel>> = _securityQuesVerificationApiState

    /**
     * Empty means no token yet; login waits on this flow until it turns non-empty.
     */
    private val _firebaseTokenWithEmail = MutableStateFlow("")
    val firebaseTokenWithEmail: StateFlow<String> = _firebaseTokenWithEmail

    /** Login function, Email & Password login**/
    fun login(email: String, password: String, recaptchaToken: String?) {
        viewModelScope.launch {
            _authApiState.emit(UiState.Loading)
            // The fetch is only started here: getTokenWithRetry returns before the Firebase
            // callback or any delayed retry has run, so the next line must wait on the flow.
            if (firebaseTokenWithEmail.value.isEmpty()) getTokenWithRetry()
            // first suspends until some value is non-empty, whether set at once from preferences,
            // later by the Firebase listener, or by the UUID fallback.
            val deviceToken = firebaseTokenWithEmail.first { it.isNotEmpty() }
            val result = authUseCase.login(
                email = email,
                password = password,
                deviceId = deviceToken + "-" + email,
                recaptchaToken = recaptchaToken
            )
            // Branch order matters: success is taken first, then the two specific exception types,
            // and any other exception falls to Error, which uses "Unknown error" when the
            // exception has no message.
            val emitState = when {
                result.isSuccess -> UiState.Success(result.getOrThrow())
                result.exceptionOrNull() is ConsumerAuthException -> {
                    val error = result.exceptionOrNull() as ConsumerAuthException
                    UiState.ConsumerAuthError(error.errorCode)
                }
                result.exceptionOrNull() is NetworkError.Timeout -> {
                    val error = result.exceptionOrNull() as NetworkError.Timeout
                    UiState.TimeOut(error.localizedMessage ?: "Unknown error")
                }
                else -> {
                    val error = result.exceptionOrNull()
                    UiState.Error(error?.localizedMessage ?: "Unknown error")
                }
            }
            // On a SharedFlow without replay, this emit reaches only collectors that are active at
            // that moment.
            _authApiState.emit(emitState)
        }
    }

    // Get Firebase token with retry logic
    fun getTokenWithRetry(retryCount: Int = 0) {

        // 1. Retrieve value from SharedPreferences using PrefsManager
        val firebaseToken = com.belrivik.myearthlink.managers.PrefsManager.getFirebaseToken()

        // 2. Use a simple 'if' to check the String length
        if (firebaseToken.isNotEmpty()) {
            // Assign the existing token
            _firebaseTokenWithEmail.value = firebaseToken
            Log.d("FCM", "Using existing token from shared prefs")
            // Exit the function, skipping Firebase service call
            return
        }

        // This path runs only when nothing is saved; the listener either stores the token in
        // preferences and in the flow, or passes the attempt count to handleTokenFailure.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    // A successful task with a null or empty result counts as a failure with no
                    // exception, and handleTokenFailure treats that as retryable.
                    if (!token.isNullOrEmpty()) {
                        // SUCCESS: Store and cache genuine token
                        com.belrivik.myearthlink.managers.PrefsManager.setFirebaseToken(token)
                        _firebaseTokenWithEmail.value = token
                        Log.d("FCM Token", "Successfully fetched token")
                    } else {
                        // Task was successful, but result was null or empty (Unusual)
                        handleTokenFailure(retryCount, null)
                    }
                } else {
                    // Task failed: Use the handleTokenFailure function
                    handleTokenFailure(retryCount, task.exception)
                }
            }
    }


    /* --- Helper Function for Error Handling and Fallback --- */

    /**
     * Handles all failure paths (task failed or result was null/empty)
     * Manages logging, delayed retry, and final Device UUID fallback.
     */
    private fun handleTokenFailure(retryCount: Int, exception: Exception?) {
        // With no exception or no message this is false, so such failures are retried; a message
        // containing SERVICE_NOT_AVAILABLE, in any case, skips retries and goes straight to the
        // fallback.
        val isServiceUnavailable =
            exception?.message?.contains("SERVICE_NOT_AVAILABLE", ignoreCase = true) == true

        // Retry only if the FCM service is available and retry count < 5
            if (retryCount < 5 && !isServiceUnavailable) {

                // Use a Handler to delay the next retry attempt
                Handler(Looper.getMainLooper()).postDelayed({
                    // Each retry waits (retryCount + 1) × 2000 ms on the main looper: after
                    // attempt 0 it waits 2 s, and after attempt 4 it waits 10 s. A failure at
                    // retryCount 5 no longer retries, so at most six fetches run.
                    getTokenWithRetry(retryCount + 1)
                }, ((retryCount + 1) * 2000).toLong())  // 2-second, 4-second, 6-second, etc.
                // Returning here leaves the flow untouched, so a login that is waiting stays
                // suspended until a later attempt or the fallback sets a value.
                return
            }

        // Exhausted retries or service unavailable on-device, so use fallback
        val deviceUUID = com.belrivik.myearthlink.managers.PrefsManager.getDeviceUUID()
        // Setting the fallback releases any login suspended on the flow, provided the stored UUID
        // is non-empty.
        _firebaseTokenWithEmail.value = deviceUUID

        if (isServiceUnavailable) {
            // Log service unavailable message
            Log.i("FCM", "FCM service unavailable, using Device UUID fallback: $deviceUUID")
        } else {
            // Log general failure with exception
            Log.e("FCM", "Failed to get token after retries, using fallback: $deviceUUID", exception)
        }
    }


    fun getOtp(username: String) {
        viewModelScope.launch {
            // Loading is set before the request so the screen sees it at once; the final state
            // replaces it on the same flow.
            _otpApiState.value = UiState.Loading  // Set loading first
            // The username is sent as email with a fixed expiry.
            val postSmsModel = PostSmsModel(email = username, expiryINSeconds = 108000000)
            val result = mfaUseCase.getOtp(postSmsModel)
            // Same mapping as login, but assigned to a StateFlow, so a collector that arrives late
            // still gets the last result until clearSendOtpState resets it.
            _otpApiState.value = when {
                result.isSuccess -> UiState.Success(result.getOrThrow())
                result.exceptionOrNull() is ConsumerAuthException -> {
                    val error = result.exceptionOrNull() as ConsumerAuthException
                    UiState.ConsumerAuthError(error.errorCode)
                }
                result.exceptionOrNull() is NetworkError.Timeout -> {
                    val error = result.exceptionOrNull() as NetworkError.Timeout
                    UiState.TimeOut(error.localizedMessage ?: "Unknown error")
                }
                else -> {
                    val error = result.exceptionOrNull()
                    UiState.Error(error?.localizedMessage ?: "Unknown error")

                }
            }  // Then set final state
        }
    }


    fun verifyOtp(otpLoginRequestModel: OtpLoginRequestModel) {
        viewModelScope.launch {
            // States from this check stay on the flow until clearOtpVerifyState is called or the
            // next check sets Loading.
            _otpVerifyApiState.value = UiState.Loading  // Set loading first
            val result = mfaUseCase.otpVerify(otpLoginRequestModel)
            _otpVerifyApiState.value = when {
                result.isSuccess -> UiState.Success(result.getOrThrow())
                result.exceptionOrNull() is ConsumerAuthException -> {
                    val error = result.exceptionOrNull() as ConsumerAuthException
                    UiState.ConsumerAuthError(error.errorCode)
                }
                result.exceptionOrNull() is NetworkError.Timeout -> {
                    val error = result.exceptionOrNull() as NetworkError.Timeout
                    UiState.TimeOut(error.localizedMessage ?: "Unknown error")
                }
                else -> {
                    val error = result.exceptionOrNull()
                    UiState.Error(error?.localizedMessage ?: "Unknown error")

                }
            }  // Then set final state
        }
    }

    fun getProfileSecurityQuestions(email: String) {
        viewModelScope.launch {
            _securityQuesApiState.value = UiState.Loading  // Set loading first
            val emailWithUtf8 = email.toByteArray(Charsets.UTF_8)
            val memberIdEncoded = Base64.encodeToString(emailWithUtf8, Base64.NO_WRAP)
            val result = mfaUseCase.getProfileQuestion(memberIdEncoded)
            // Uses the same four-way mapping as the other calls, so the screen handles security
            // question errors with the same UiState cases.
            _securityQuesApiState.value = when {
                result.isSuccess -> UiState.Success(result.getOrThrow())
                result.exceptionOrNull() is ConsumerAuthException -> {
                    val error = result.exceptionOrNull() as ConsumerAuthException
                    UiState.ConsumerAuthError(error.errorCode)
                }
                result.exceptionOrNull() is NetworkError.Timeout -> {
                    val error = result.exceptionOrNull() as NetworkError.Timeout
                    UiState.TimeOut(error.localizedMessage ?: "Unknown error")
                }
                else -> {
                    val error = result.exceptionOrNull()
                    UiState.Error(error?.localizedMessage ?: "Unknown error")

                }
            }  // Then set final state
        }
    }

    fun verifySecurityQuestion(putSecurityQuestionModel: PutSecurityQuestionModel) {
        viewModelScope.launch {
            // This flow has no reset method in this class, so its last result stays until the next
            // call sets Loading.
            _securityQuesVerificationApiState.value = UiState.Loading  // Set loading first
            val result = mfaUseCase.verifySecurityQuestion(putSecurityQuestionModel)
            _securityQuesVerificationApiState.value = when {
                result.isSuccess -> UiState.Success(result.getOrThrow())
                result.exceptionOrNull() is ConsumerAuthException -> {
                    val error = result.exceptionOrNull() as ConsumerAuthException
                    UiState.ConsumerAuthError(error.errorCode)
                }
                result.exceptionOrNull() is NetworkError.Timeout -> {
                    val error = result.exceptionOrNull() as NetworkError.Timeout
                    UiState.TimeOut(error.localizedMessage ?: "Unknown error")
                }
                else -> {
                    val error = result.exceptionOrNull()
                    UiState.Error(error?.localizedMessage ?: "Unknown error")

                }
            }  // Then set final state
        }
    }

    /**
     * Consumer logout
     */
    fun logout(callback: AILoginManager.LogoutCallback? = null) {
        // Logout leaves all of these flows unchanged; it only hands the optional callback to
        // AILoginManager.
        AILoginManager.logout(callback)
    }

    /**
     * Resetting to Initial lets a screen that collects again tell a fresh start from the result of
     * an earlier send.
     */
    fun clearSendOtpState() {
        _otpApiState.value = UiState.Initial
    }

    /**
     * Same reset for the code check state, so an old success or error is not handled a second
     * time.
     */
    fun clearOtpVerifyState() {
        _otpVerifyApiState.value = UiState.Initial
    }
}
