/*
 * Forwards multi-factor setup calls to MultiFactorRepo: auth status and updates, security
 * questions, authenticator app setup, and sending and verifying an SMS code. No method here
 * suspends, so whatever the repository returns, including any deferred or asynchronous result,
 * reaches the caller as is.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.MultiFactorRepo
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.MfaPutModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostVerifySmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PutQuestionMfa
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.QuestionPutRequestItem

import java.util.ArrayList

class MultiFactorApiUseCase (private val repo:MultiFactorRepo){

    fun getAuthStatus(
    )  = repo.getAuthStatus()

    fun putAuth(
       mfaPutModel: MfaPutModel
    ) = repo.putAuth(mfaPutModel)

    fun getQuestions()= repo.getQuestions()

    fun authApp() = repo.authApp()

    fun authAppToken(token:String) = repo.authAppToken(token)

    /**
     * Updates one question, keyed by account and question id; putQuestionArray below sends a whole
     * list of items in a single call instead.
     */
    fun putQuestion(accountId: String,quesId : String,putQuestionMfa: PutQuestionMfa) = repo.putQuestion(accountId, quesId, putQuestionMfa)

    fun putQuestionArray( putQuestionMfaList: ArrayList<QuestionPutRequestItem>) = repo.putQuestionArray(putQuestionMfaList)

    fun postSms (
        postSmsModel: PostSmsModel
    ) = repo.postSms(postSmsModel)

    fun postVerifySms(postVerifySmsModel: PostVerifySmsModel) = repo.postVerifySms(postVerifySmsModel)

}
