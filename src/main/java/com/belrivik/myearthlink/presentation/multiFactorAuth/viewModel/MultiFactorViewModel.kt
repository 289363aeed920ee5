/*
 * Drives the multi-factor authentication screens. Each public action launches a coroutine in
 * viewModelScope and asks MultiFactorApiUseCase for a flow of Result values. It then publishes the
 * outcome on its own StateFlow as Loading, then Success or Error. The eight operations are the
 * status read and update, authenticator app setup and token check, SMS send and verify, and
 * question load and save; they never write to each other's flows, so the UI observes each one
 * independently. Matching reset methods return a flow to Initial, and nothing here enforces a call
 * order.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.domain.usecase.MultiFactorApiUseCase
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateApp
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateAppToken
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetQuestionsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.MfaPutModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostVerifySmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.QuestionPutRequest
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.QuestionPutRequestItem
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * The use case is the only data source; this class only turns its results into UiState values and
 * keeps no cache of its own.
 */
class MultiFactorViewModel(
    private val multiFactorApiUseCase: MultiFactorApiUseCase
) : ViewModel() {

    // ----------- SETTING MFA STATUS
    private val _mfaStatus = MutableStateFlow<UiState<SettingMfaModel>>(UiState.Initial)
    /**
     * Exposed as a read-only StateFlow so only this class can change it; a new collector gets the
     * latest value at once, starting with Initial.
     */
    val mfaStatus: StateFlow<UiState<SettingMfaModel>> = _mfaStatus

    // ----------- AUTHENTICATE APP
    private val _authApp = MutableStateFlow<UiState<AuthenticateApp>>(UiState.Initial)
    val authApp: StateFlow<UiState<AuthenticateApp>> = _authApp

    // ----------- PUT AUTH STATUS
    private val _putAuthStatus = MutableStateFlow<UiState<SettingMfaModel>>(UiState.Initial)
    /**
     * Carries the same model type as mfaStatus but is a separate flow, so an update result never
     * overwrites the last status read.
     */
    val putAuthStatus: StateFlow<UiState<SettingMfaModel>> = _putAuthStatus

    // ----------- POST SMS (SEND OTP)
    private val _postSmsStatus =
        MutableStateFlow<UiState<GetOtpResponseModel>>(UiState.Initial)
    val postSmsStatus: StateFlow<UiState<GetOtpResponseModel>> = _postSmsStatus

    // ----------- POST VERIFY SMS
    private val _postVerifySmsStatus =
        MutableStateFlow<UiState<AuthenticateAppToken>>(UiState.Initial)
    /**
     * Same payload type as authAppToken, kept apart so the SMS path and the authenticator path
     * report independently.
     */
    val postVerifySmsStatus: StateFlow<UiState<AuthenticateAppToken>> = _postVerifySmsStatus

    // ----------- AUTHENTICATE APP TOKEN
    private val _authAppToken = MutableStateFlow<UiState<AuthenticateAppToken>>(UiState.Initial)
    val authAppToken: StateFlow<UiState<AuthenticateAppToken>> = _authAppToken

    // ----------- QUESTIONS LIST
    private val _questions = MutableStateFlow<UiState<GetQuestionsModel>>(UiState.Initial)
    val questions: StateFlow<UiState<GetQuestionsModel>> = _questions

    // ----------- PUT QUESTION ARRAY
    private val _putQuestionArrayStatus = MutableStateFlow<UiState<Unit>>(UiState.Initial)
    /**
     * Unit payload: the save reports only success or failure, and whatever the use case returns on
     * success is dropped.
     */
    val putQuestionArrayStatus: StateFlow<UiState<Unit>> = _putQuestionArrayStatus

    /**
     * Get MFA status
     */
    fun getAuthStatus() {
        // A new coroutine starts on every call, so two overlapping calls write to the same flow
        // and the result that arrives last decides the final state. The job is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            // Set before collecting so the UI can show progress. Because StateFlow skips a value
            // equal to the current one, passing through Loading also lets a result equal to the
            // previous one be emitted again.
            _mfaStatus.value = UiState.Loading

            // collect suspends until the use case flow completes, and if it emits several Results
            // each one replaces the state in turn. Result.fold picks exactly one branch; an
            // exception whose message is null yields Error with the fixed fallback text.
            multiFactorApiUseCase.getAuthStatus()
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _mfaStatus.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _mfaStatus.value = UiState.Error(error.message ?: "Failed to get auth status")
                        }
                    )
                }
        }
    }

    /**
     * Update auth status (PUT)
     */
    fun putAuth(mfaPutModel: MfaPutModel) {
        viewModelScope.launch {
            _putAuthStatus.value = UiState.Loading

            // Same pattern as getAuthStatus but writes putAuthStatus and leaves mfaStatus
            // untouched, so fresh status needs another getAuthStatus call.
            multiFactorApiUseCase.putAuth(mfaPutModel)
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _putAuthStatus.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _putAuthStatus.value = UiState.Error(error.message ?: "Failed to update auth status")
                        }
                    )
                }
        }
    }

    /**
     * Authenticate App
     */
    fun authApp() {
        viewModelScope.launch {
            _authApp.value = UiState.Loading

            // Takes no input; the outcome lands on authApp only, while checking the token
            // afterwards goes through authAppToken.
            multiFactorApiUseCase.authApp()
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _authApp.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _authApp.value = UiState.Error(error.message ?: "Failed to authenticate app")
                        }
                    )
                }
        }
    }

    /**
     * Authenticate App Token - Verify authenticator token
     */
    fun authAppToken(token: String) {
        viewModelScope.launch {
            _authAppToken.value = UiState.Loading

            // The token is passed through unchanged, with no format or length check here, so an
            // empty string reaches the use case as is.
            multiFactorApiUseCase.authAppToken(token)
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _authAppToken.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _authAppToken.value = UiState.Error(error.message ?: "Failed to verify token")
                        }
                    )
                }
        }
    }

    /**
     * Send SMS OTP
     */
    fun postSms(postSmsModel: PostSmsModel) {
        viewModelScope.launch {
            _postSmsStatus.value = UiState.Loading

            // Success holds the GetOtpResponseModel from sending; verifying the code is a separate
            // call, postVerifySms, with its own flow.
            multiFactorApiUseCase.postSms(postSmsModel)
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _postSmsStatus.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _postSmsStatus.value = UiState.Error(error.message ?: "Failed to send SMS")
                        }
                    )
                }
        }
    }

    /**
     * Get All Questions
     */
    fun getQuestions() {
        viewModelScope.launch {
            _questions.value = UiState.Loading

            // Loads the list into questions; saving writes a different flow, so loaded questions
            // stay in place after a save.
            multiFactorApiUseCase.getQuestions()
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _questions.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _questions.value = UiState.Error(error.message ?: "Failed to get questions")
                        }
                    )
                }
        }
    }

    /**
     * Put Question Array
     */
    fun putQuestionArray(putQuestionMfaList: ArrayList<QuestionPutRequestItem>) {
        viewModelScope.launch {
            _putQuestionArrayStatus.value = UiState.Loading

            val questionPutRequest = QuestionPutRequest()
            // The list is handed straight to the use case; its success value is ignored and
            // Success(Unit) is emitted instead.
            multiFactorApiUseCase.putQuestionArray(putQuestionMfaList)
                .collect { result ->
                    result.fold(
                        onSuccess = {
                            _putQuestionArrayStatus.value = UiState.Success(Unit)
                        },
                        onFailure = { error ->
                            _putQuestionArrayStatus.value = UiState.Error(error.message ?: "Failed to save questions")
                        }
                    )
                }
        }
    }

    /**
     * Verify SMS OTP
     */
    fun postVerifySms(postVerifySmsModel: PostVerifySmsModel) {
        viewModelScope.launch {
            _postVerifySmsStatus.value = UiState.Loading

            // Reports on postVerifySmsStatus, not authAppToken, even though both carry
            // AuthenticateAppToken.
            multiFactorApiUseCase.postVerifySms(postVerifySmsModel)
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            _postVerifySmsStatus.value = UiState.Success(response)
                        },
                        onFailure = { error ->
                            _postVerifySmsStatus.value = UiState.Error(error.message ?: "Failed to verify SMS")
                        }
                    )
                }
        }
    }

    /**
     * Resets run synchronously and do not cancel a running call, so a result that arrives after
     * the reset overwrites Initial.
     */
    fun resetAuthApp() {
        _authApp.value = UiState.Initial
    }

    /**
     * Each reset touches only its own flow; all the other flows keep their current values.
     */
    fun resetMfaStatus() {
        _mfaStatus.value = UiState.Initial
    }

    fun resetPutAuthStatus() {
        _putAuthStatus.value = UiState.Initial
    }

    fun resetPostSmsStatus() {
        _postSmsStatus.value = UiState.Initial
    }

    fun resetPostVerifySmsStatus() {
        _postVerifySmsStatus.value = UiState.Initial
    }

    fun resetAuthAppToken() {
        _authAppToken.value = UiState.Initial
    }

    fun resetQuestions() {
        _questions.value = UiState.Initial
    }

    fun resetPutQuestionArrayStatus() {
        _putQuestionArrayStatus.value = UiState.Initial
    }
}
