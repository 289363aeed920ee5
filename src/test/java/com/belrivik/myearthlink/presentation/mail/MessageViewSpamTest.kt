/*
 * Marks one message as spam from the message view and then back as not spam, checking each time
 * that the server moves it between the Inbox and Known spam and that the list behind the view
 * drops its row. The probe is added to the Inbox first, and the finally block deletes it from both
 * folders, so a failed run leaves no copy in either place.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.MailActs.subjects
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reporting spam and not spam from the message view: the back end moves the message. */
@RunWith(RobolectricTestRunner::class)
class MessageViewSpamTest : AppTest() {
    private val spam = "EarthLink Services.spamBlocker.Known spam"
    private val probe = "Spam report probe"

    /**
     * Both conditions must hold in the same poll: the probe must be listed in the target folder
     * and gone from the source, so a copy left in the source keeps the wait failing.
     */
    private fun movedTo(path: String, from: String) = StandIns.waitFor { probe in subjects(path) && probe !in subjects(from) }

    @Test
    fun theMessageViewReportsItsMessageAsSpamAndBackAsNotSpam() {
        MailStandIn.append("INBOX", probe, "Reported from the message view.")
        try {
            val activity = MailActs.start(probe)
            var view = MailActs.open(activity, probe)
            MailScreen.menu(view, R.id.action_mark_spam)
            MailScreen.press("Yes")
            assertTrue(movedTo(spam, "INBOX"))
            // The server move alone is not enough; the list the view was opened from must lose its
            // row as well.
            assertTrue("the Inbox list keeps it", StandIns.waitFor { MailScreen.row(probe) == null })

            MailScreen.openFolder(activity, "Known spam")
            assertTrue(StandIns.waitFor { MailScreen.row(probe) != null })
            // The second pass opens the probe from the Known spam list, so the not-spam report
            // starts from that folder.
            view = MailActs.open(activity, probe)
            MailScreen.menu(view, R.id.action_mark_not_spam)
            MailScreen.press("Yes")
            assertTrue(movedTo("INBOX", spam))
            assertTrue("the Known spam list keeps it", StandIns.waitFor { MailScreen.row(probe) == null })
        } finally {
            MailStandIn.delete("INBOX", probe)
            MailStandIn.delete(spam, probe)
        }
    }
}
