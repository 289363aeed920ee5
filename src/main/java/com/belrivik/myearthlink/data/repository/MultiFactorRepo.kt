/*
 * Declares multi-factor settings operations as plain functions that return a Flow of Result, so
 * callers collect each outcome instead of awaiting a suspend call. They cover reading and changing
 * the MFA status, security questions, authenticator app setup and SMS codes. Two calls yield
 * AuthenticateAppToken, linking app token checks and SMS verification.
 */
package com.belrivik.myearthlink.data.repository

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

import java.util.ArrayList

import kotlin.Result
import kotlin.Unit

import kotlinx.coroutines.flow.Flow

interface MultiFactorRepo {
    fun getAuthStatus(): Flow<Result<SettingMfaModel>>
    /**
     * Returns the same SettingMfaModel type as getAuthStatus, so callers can read the updated
     * status from it.
     */
    fun putAuth(mfaPutModel: MfaPutModel): Flow<Result<SettingMfaModel>>
    /**
     * Updates one question chosen by both accountId and quesId; putQuestionArray sends a whole
     * list in one call instead.
     */
    fun putQuestion(accountId: String,quesId: String,putQuestionMfa: PutQuestionMfa): Flow<Result<Unit>>
    fun getQuestions(): Flow<Result<GetQuestionsModel>>
    /**
     * Takes java.util.ArrayList rather than List, so callers must pass an ArrayList.
     */
    fun putQuestionArray(putQuestionMfaList: ArrayList<QuestionPutRequestItem>): Flow<Result<Unit>>
    fun authAppToken(token: String): Flow<Result<AuthenticateAppToken>>
    /**
     * Takes no input, unlike authAppToken, which needs a token string.
     */
    fun authApp(): Flow<Result<AuthenticateApp>>
    /**
     * Uses the same PostSmsModel input and GetOtpResponseModel result as MfaRepository.getOtp.
     */
    fun postSms(postSmsModel: PostSmsModel): Flow<Result<GetOtpResponseModel>>
    fun postVerifySms(postVerifySmsModel: PostVerifySmsModel): Flow<Result<AuthenticateAppToken>>

}
