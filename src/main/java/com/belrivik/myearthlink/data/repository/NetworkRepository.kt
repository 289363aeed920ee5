/*
 * Declares the suspending account calls (mailbox listing and deletion, user info, generic post).
 * Each reports success or failure as a Kotlin Result.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes

interface NetworkRepository {

    /**
     * The forceUpdate flag and account identifiers pass straight through to the implementation.
     * The result is wrapped in a Result.
     */
    suspend fun getMailboxes(forceUpdate: Boolean, accountNumber: String, encodedEmail: String): Result<Mailboxes>

    suspend fun deleteMailbox(accountId: String, mailboxId: Int, payload: String): Result<String>

    suspend fun getUserInfo(forceUpdate: Boolean, accountNumber: String, userId: String): Result<UserInfo>

    suspend fun processPost(url: String, payload: String): Result<String>
}
