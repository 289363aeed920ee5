package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.MailActs.subjects
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reporting spam and not spam from the list: the back end moves the messages and the list follows. */
@RunWith(RobolectricTestRunner::class)
class SpamReportTest : AppTest() {
    private val spam = "EarthLink Services.spamBlocker.Known spam"
    private val probe = "Spam report probe"

    private fun movedTo(path: String, from: String) = StandIns.waitFor {
        probe in subjects(path) && probe !in subjects(from) && MailScreen.row(probe) == null
    }

    @Test
    fun theListReportsCheckedMessagesAsSpamAndBackAsNotSpam() {
        MailStandIn.append("INBOX", probe, "Reported from the list.")
        try {
            val activity = MailActs.start(probe)
            MailScreen.check(activity, probe)
            MailScreen.menu(activity, R.id.action_mark_spam)
            assertEquals("Are you sure you want to mark this message as spam? The message will be moved to the Spam folder.",
                AppDialogs.message())
            MailScreen.press("Yes")
            assertTrue(movedTo(spam, "INBOX"))

            MailScreen.openFolder(activity, "Known spam")
            assertTrue(StandIns.waitFor { MailScreen.row(probe) != null })
            MailScreen.check(activity, probe)
            MailScreen.menu(activity, R.id.action_mark_not_spam)
            MailScreen.press("Yes")
            assertTrue(movedTo("INBOX", spam))
        } finally {
            MailStandIn.delete("INBOX", probe)
            MailStandIn.delete(spam, probe)
        }
    }
}
