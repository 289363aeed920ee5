/*
 * Declares the suspend calls for multi-factor sign-in: requesting a one-time code, verifying it,
 * fetching a profile's security question and checking the answer. Each response comes back wrapped
 * in a Result.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestionModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel

import kotlin.Result

interface MfaRepository {
     suspend fun getOtp(
        postSmsModel: PostSmsModel
    ): Result<GetOtpResponseModel>

     /**
      * Shares its VerifyQuesResponseModel result type with verifySecurityQuestion, so callers can
      * handle both verification paths the same way.
      */
     suspend fun otpVerify(
        otpLoginRequestModel: OtpLoginRequestModel
    ): Result<VerifyQuesResponseModel>

     /**
      * The email arrives as a String already in the form the caller supplies; nothing in this
      * interface encodes it.
      */
     suspend  fun getProfileQuestion(
        base64Email: String
    ): Result<SecurityQuestionModel>

     suspend  fun verifySecurityQuestion(
        putSecurityQuestionModel: PutSecurityQuestionModel
    ): Result<VerifyQuesResponseModel>
}
