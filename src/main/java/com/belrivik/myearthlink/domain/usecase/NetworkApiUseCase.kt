/*
 * Passes network requests through to NetworkRepository, adding no logic of its own: a raw POST,
 * reads of mailboxes and user info, and mailbox deletion.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.NetworkRepository
import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes

import kotlin.Result

class NetworkApiUseCase(private val repo: NetworkRepository){

    /**
     * No return type is declared, so the caller gets whatever repo.processPost returns.
     */
    suspend fun processPost(
        url: String,
        payload :  String
    ) = repo.processPost(url, payload)


    /**
     * forceUpdate goes to the repository unchanged; the outcome comes back wrapped in
     * kotlin.Result, so callers check success or failure on the returned value.
     */
    suspend fun getMailboxes(
        forceUpdate:Boolean,
        accountNumber: String,
        encodedEmail: String
    ): Result<Mailboxes> = repo.getMailboxes(forceUpdate, accountNumber, encodedEmail)

    suspend fun getUserInfo(
        forceUpdate:Boolean,
        accountNumber: String,
        userId: String
    ): Result<UserInfo> = repo.getUserInfo(forceUpdate, accountNumber, userId)


    suspend fun deleteMailbox(
        accountId: String,
        mailboxId: Int,
        payload: String
    ): Result<String> = repo.deleteMailbox(accountId, mailboxId, payload)

}
