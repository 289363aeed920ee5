/*
 * Wraps an MfaRepository with four suspend calls that request and verify a one-time code and that
 * fetch and answer a profile security question, each passing its argument to the repository
 * unchanged.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.repository.MfaRepository
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel

class MfaUseCase(private val repo: MfaRepository) {


    suspend fun getOtp(
        postSmsModel: PostSmsModel
    ) = repo.getOtp(postSmsModel)

    suspend fun otpVerify(
        otpLoginRequestModel: OtpLoginRequestModel
    ) = repo.otpVerify(otpLoginRequestModel)

    /**
     * The caller must supply the email already Base64-encoded, because nothing here encodes it.
     */
    suspend fun getProfileQuestion(base64Email: String) =
        repo.getProfileQuestion(base64Email)

    suspend fun verifySecurityQuestion(putSecurityQuestionModel: PutSecurityQuestionModel) =
        repo.verifySecurityQuestion(putSecurityQuestionModel)


}
