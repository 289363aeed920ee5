/*
 * Declares the Retrofit calls for password login, logout, session refresh and the
 * security-question and SMS steps of multi-factor login. Each is a suspend function returning
 * Response, so an HTTP error status comes back as an unsuccessful Response, and only transport or
 * conversion failures throw. Three calls post to the login endpoint: login sends form fields,
 * while verifySecurityQuestion and otpVerify send JSON bodies and both decode into
 * VerifyQuesResponseModel.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.model.RefreshSessionRequest
import com.belrivik.myearthlink.data.model.RefreshSessionResponse
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestionModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Auth — Login & Session
 */
interface AuthApi {

    @FormUrlEncoded
    @POST("consumer-auth/login")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("deviceId") deviceId: String,
        @Field("recaptchaToken") recaptchaToken: String? = null
    ): Response<LoginResponse>

    @DELETE("consumer-auth/logout")
    suspend fun logout(): Response<Unit>

    /** Refresh session with a JSON body. */
    @POST("/consumer-auth/refresh")
    suspend fun refreshSession(
        @Body request: RefreshSessionRequest
    ): Response<RefreshSessionResponse>

    // ── MFA (Multi-Factor Authentication) ──

    @GET("/consumer-auth/cqas/for/{base64Email}")
    suspend fun getProfileQuestion(
        @Path("base64Email") base64Email: String
    ): Response<SecurityQuestionModel>

    @POST("/consumer-auth/login")
    suspend fun verifySecurityQuestion(
        @Body request: PutSecurityQuestionModel
    ): Response<VerifyQuesResponseModel>

    @POST("/consumer-auth/sms")
    suspend fun getOtp(
        @Body request: PostSmsModel
    ): Response<GetOtpResponseModel>

    @POST("/consumer-auth/login")
    suspend fun otpVerify(
        @Body request: OtpLoginRequestModel
    ): Response<VerifyQuesResponseModel>
}
