/*
 * Checks both Inbox probes from the list, reports them as spam and then, from Known spam, as not
 * spam, checking the confirmation text and that each folder and the shown list follow. Both probes
 * are appended first and removed from both folders in the finally block.
 */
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
    /**
     * Two probes, so the check catches a refresh that removes only the first reported message.
     */
    private val probes = listOf("Spam report probe", "Spam report second probe")

    // Each report refreshes the list; every reported message must leave it, not only the first.
    private fun movedTo(path: String, from: String) = StandIns.waitFor {
        subjects(path).containsAll(probes) && probes.none { it in subjects(from) || MailScreen.row(it) != null }
    }

    @Test
    fun theListReportsCheckedMessagesAsSpamAndBackAsNotSpam() {
        probes.forEach { MailStandIn.append("INBOX", it, "Reported from the list.") }
        try {
            val activity = MailActs.start(*probes.toTypedArray())
            probes.forEach { MailScreen.check(activity, it) }
            MailScreen.menu(activity, R.id.action_mark_spam)
            // The dialog counts the checked messages, here 2.
            assertEquals("Are you sure you want to mark 2 messages as spam? The messages will be moved to the Spam folder.",
                AppDialogs.message())
            MailScreen.press("Yes")
            assertTrue(movedTo(spam, "INBOX"))

            MailScreen.openFolder(activity, "Known spam")
            // Known spam is listed before both probes are checked again for the way back.
            assertTrue(StandIns.waitFor { probes.all { MailScreen.row(it) != null } })
            probes.forEach { MailScreen.check(activity, it) }
            MailScreen.menu(activity, R.id.action_mark_not_spam)
            MailScreen.press("Yes")
            assertTrue(movedTo("INBOX", spam))
        } finally {
            probes.forEach { MailStandIn.delete("INBOX", it); MailStandIn.delete(spam, it) }
        }
    }
}
