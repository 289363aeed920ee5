/*
 * Checks when the profile list marks the account as at its free mailbox limit. It serves user info
 * with chosen mailbox counts and maximums through a replaced repository, then reads the screen's
 * flag once the info has been applied. The cases 7, 8 and 9 against a maximum of 8 give false,
 * true and true, so the flag is set once the count equals or exceeds the maximum.
 */
package com.belrivik.myearthlink.presentation.profile

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.data.repository.NetworkRepository
import com.belrivik.myearthlink.domain.usecase.NetworkApiUseCase
import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes
import com.belrivik.myearthlink.presentation.profile.ui.EmailProfileListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The profile list marks the account at its free limit once its mailboxes reach the allowed maximum. */
@RunWith(RobolectricTestRunner::class)
class MailboxLimitTest : AppTest() {
    /** An account with this many mailboxes out of this many allowed. */
    private class Account(private val count: Int, private val max: Int) : NetworkRepository {
        /**
         * Every call returns the same counts whatever its arguments; the mailbox list is empty,
         * and the delete and post calls succeed with an empty string.
         */
        override suspend fun getUserInfo(forceUpdate: Boolean, accountNumber: String, userId: String) =
            Result.success(UserInfo().apply { mailboxCount = count; maxAllowedMailboxes = max; extraMailboxRate = "1.95" })
        override suspend fun getMailboxes(forceUpdate: Boolean, accountNumber: String, encodedEmail: String) =
            Result.success(Mailboxes())
        override suspend fun deleteMailbox(accountId: String, mailboxId: Int, payload: String) = Result.success("")
        override suspend fun processPost(url: String, payload: String) = Result.success("")
    }

    private fun atFreeLimit(count: Int, max: Int): Boolean {
        // With override = true, each call replaces the module loaded by the previous call, so the
        // screen built next gets a use case over this Account.
        loadKoinModules(module(override = true) { factory { NetworkApiUseCase(Account(count, max)) } })
        val screen = Robolectric.buildActivity(EmailProfileListActivity::class.java).setup().get()
        // Polls until the fee field is set, and only then is the free-limit flag read.
        StandIns.waitFor(2) { screen.mAdditionalMailBoxFee != null }
        return screen.mAtProfileFreeLimit
    }

    @Test
    fun theLimitIsReachedWhenTheCountMeetsTheMaximum() {
        assertEquals(
            listOf(false, true, true),
            listOf(atFreeLimit(7, 8), atFreeLimit(8, 8), atFreeLimit(9, 8))
        )
    }
}
