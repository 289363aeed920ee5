/*
 * Declares the calls for setting up and managing multi-factor authentication: sending and
 * verifying SMS codes, enrolling an authenticator app, reading and changing MFA settings, and
 * writing security questions. Most calls identify the mailbox by a path segment named base64;
 * putQuestion instead takes an account id and a question id.
 */
package com.belrivik.myearthlink.data.network.api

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

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * MFA (Multi-Factor Authentication)
 */
interface MultiFactorApi {

    @POST("/consumer-auth/sms")
    suspend fun postSms(
        @Body postSmsModel: PostSmsModel
    ): Response<GetOtpResponseModel>

    /**
     * Posts to the verify sub-path of the SMS endpoint and decodes into AuthenticateAppToken, the
     * same type authAppToken returns.
     */
    @POST("/consumer-auth/sms/verify")
    suspend fun postVerifySms(
        @Body postVerifySmsModel: PostVerifySmsModel
    ): Response<AuthenticateAppToken>

    /**
     * authApp and authAppToken share this path; only the token query tells them apart, and the two
     * decode into different types.
     */
    @GET("/consumer-auth/authenticator/{base64}")
    suspend fun authApp(
        @Path("base64") base64: String
    ): Response<AuthenticateApp>

    @GET("/consumer-auth/authenticator/{base64}")
    suspend fun authAppToken(
        @Path("base64") base64: String,
        @Query("token") token: String
    ): Response<AuthenticateAppToken>

    @GET("/consumer-auth/setup/{base64}")
    suspend fun getAuthStatus(
        @Path("base64") base64: String
    ): Response<SettingMfaModel>

    /**
     * Writes to mail/settings/for/{base64} yet decodes into SettingMfaModel, the same type
     * getAuthStatus reads from setup/{base64}.
     */
    @PUT("/consumer-auth/mail/settings/for/{base64}")
    suspend fun putAuth(
        @Path("base64") base64: String,
        @Body mfaPutModel: MfaPutModel
    ): Response<SettingMfaModel>

    @GET("/consumer-auth/cqas")
    suspend fun getQuestions(): Response<GetQuestionsModel>

    /**
     * Both question writers return a raw ResponseBody, so no model is parsed. putQuestion sends
     * one question per request, while putQuestionArray sends the whole list in one request.
     */
    @PUT("/consumer-auth/accounts/{accountId}/cqas/{quesId}")
    suspend fun putQuestion(
        @Path("accountId") accountId: String,
        @Path("quesId") quesId: String,
        @Body putQuestionMfa: PutQuestionMfa
    ): Response<ResponseBody>

    @PUT("/consumer-auth/mailboxes/{base64}/cqas")
    suspend fun putQuestionArray(
        @Path("base64") base64: String,
        @Body putQuestionMfaList: ArrayList<QuestionPutRequestItem>
    ): Response<ResponseBody>
}
