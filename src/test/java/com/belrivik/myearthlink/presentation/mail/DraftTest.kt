/*
 * Saves a draft from the compose screen, reopens it from Drafts and sends it, checking each step
 * on the server. The message is addressed to the MailStandIn account itself. One IMAP mailbox of
 * that account can therefore check, and later clean, the inbox, Sent and Drafts copies.
 */
package com.belrivik.myearthlink.presentation.mail

import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftTest : AppTest() {
    private val subject = "Draft test ${System.nanoTime()}"

    @Test
    fun aDraftIsSavedToDraftsReopenedFromThereAndSent() = MailActs.keeping("INBOX.Trash") {
        val main = MailActs.start()
        ComposeScreen.smtpReady()
        val family = ServerMailbox(MailStandIn.EMAIL, MailStandIn.PASSWORD)
        try {
            MailScreen.menu(main, R.id.action_compose)
            var compose = MailScreen.nextForResult(main, ComposeActivity::class.java)
            ComposeScreen.type(ComposeScreen.to(compose), MailStandIn.EMAIL)
            ComposeScreen.subject(compose).setText(subject)
            ComposeScreen.body(compose).html = "<p>Kept for later</p>"

            // Back on a changed message asks; "Save Draft" appends it to Drafts, marked seen.
            MailScreen.menu(compose, android.R.id.home)
            MailScreen.press("Save Draft")
            assertTrue(StandIns.waitFor(30) { family.find("INBOX.Drafts", subject) != null })
            assertTrue(family.find("INBOX.Drafts", subject)!!.flags and MailFlag.MessageFlagSeen != 0)
            assertTrue(StandIns.waitFor { compose.isFinishing })

            // Drafts lists it; tapping it opens it in the editor with what was saved.
            MailScreen.openFolder(main, "Drafts")
            assertTrue(StandIns.waitFor(30) { MailScreen.row(subject) != null })
            // The row's index in the listing, passed as both the position and the id of the click.
            val position = MailScreen.rows().indexOfFirst { it.mSubject == subject }
            main.findViewById<ListView>(R.id.message_list).performItemClick(MailScreen.rowView(main, subject), position, position.toLong())
            compose = MailScreen.nextForResult(main, ComposeActivity::class.java)
            // The reopened editor fills in after it starts, so the subject and body are polled
            // rather than read once.
            assertTrue(StandIns.waitFor { ComposeScreen.subject(compose).text.toString() == subject })
            assertEquals(listOf(MailStandIn.EMAIL), ComposeScreen.tokens(ComposeScreen.to(compose)))
            assertTrue(StandIns.waitFor { ComposeScreen.body(compose).html?.contains("Kept for later") == true })

            // Sent: it reaches the recipient and Sent, and leaves Drafts.
            MailScreen.menu(compose, R.id.action_send)
            assertTrue(StandIns.waitFor(30) { family.find("INBOX", subject) != null && family.find("INBOX.Sent", subject) != null })
            assertTrue(StandIns.waitFor(30) { family.find("INBOX.Drafts", subject) == null })
        } finally {
            // Runs deleteAll on all three folders whether the test passed or not, including
            // folders where no copy may exist.
            for (folder in listOf("INBOX", "INBOX.Sent", "INBOX.Drafts")) family.deleteAll(folder, subject)
            family.close()
        }
    }
}
