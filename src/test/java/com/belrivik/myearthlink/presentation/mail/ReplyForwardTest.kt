/*
 * Opens two seeded Inbox messages and checks what reply, reply all and forward put into the
 * editor: subject prefix, recipients, quoted header and body. The forward is then sent to the
 * signed-in account, and the received MIME is read back to confirm that both attachments and the
 * original text went along. The finally block deletes the forward from Inbox and Sent and sets the
 * opened messages unseen again.
 */
package com.belrivik.myearthlink.presentation.mail

import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.mail.core.MailMessageBuilder
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.mail.view.MessageViewActivity
import jakarta.mail.internet.MimeMultipart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reply, reply all and forward from the message view: addresses, subject, quoted text and attachments. */
@RunWith(RobolectricTestRunner::class)
class ReplyForwardTest : AppTest() {
    /**
     * Finds the row's position in the list and clicks it with its own view, then takes the message
     * view that the click started; a missing subject gives position -1.
     */
    private fun open(main: MainActivity, subject: String): MessageViewActivity {
        val position = MailScreen.rows().indexOfFirst { it.mSubject == subject }
        main.findViewById<ListView>(R.id.message_list).performItemClick(MailScreen.rowView(main, subject), position, position.toLong())
        return MailScreen.nextForResult(main, MessageViewActivity::class.java)
    }

    /**
     * The editor fills its body after it starts, so this waits until the body HTML is non-empty
     * before any field is read.
     */
    private fun compose(view: MessageViewActivity, item: Int): ComposeActivity {
        MailScreen.menu(view, item)
        val compose = MailScreen.next(view, ComposeActivity::class.java)
        assertTrue(StandIns.waitFor { ComposeScreen.body(compose).html?.isNotEmpty() == true })
        return compose
    }

    @Test
    fun repliesQuoteTheSenderAndForwardCarriesTheAttachments() {
        val main = MailActs.start("Meeting moved to Thursday", "Trip photo and notes")
        ComposeScreen.smtpReady()
        val family = ServerMailbox(MailStandIn.EMAIL, MailStandIn.PASSWORD)
        val forwarded = "Fwd: Trip photo and notes"
        try {
            val meeting = open(main, "Meeting moved to Thursday")

            var reply = compose(meeting, R.id.action_reply)
            assertEquals("Re: Meeting moved to Thursday", ComposeScreen.subject(reply).text.toString())
            // A reply goes only to the sender and leaves Cc empty.
            assertEquals(listOf("bob@work.example"), ComposeScreen.tokens(ComposeScreen.to(reply)))
            assertTrue(ComposeScreen.tokens(ComposeScreen.cc(reply)).isEmpty())
            val body = ComposeScreen.body(reply).html!!
            // The body must open with two line breaks and then a header such as "On <day> <month>
            // <dd> <hh:mm:ss> <zone> <yyyy> Bob Baker wrote:", the layout Date.toString produces.
            assertTrue(body, Regex("^<br><br>.*On \\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ \\d{4} Bob Baker wrote:<br>").containsMatchIn(body))
            assertTrue(body.contains("The project meeting is moved to Thursday"))
            reply.finish()

            // Reply all: the sender and the other To recipients, but not the signed-in address;
            // Cc stays Cc.
            reply = compose(meeting, R.id.action_replyall)
            // Reply all keeps the sender in To and removes the signed-in address from the other
            // recipients.
            assertEquals(listOf("bob@work.example"), ComposeScreen.tokens(ComposeScreen.to(reply)))
            assertEquals(listOf("alice@friends.example"), ComposeScreen.tokens(ComposeScreen.cc(reply)))
            reply.finish()
            meeting.finish()

            // Forward: a header block, no recipients, and both attachments, which go out with it.
            val trip = open(main, "Trip photo and notes")
            val forward = compose(trip, R.id.action_forward)
            assertEquals(forwarded, ComposeScreen.subject(forward).text.toString())
            assertTrue(ComposeScreen.tokens(ComposeScreen.to(forward)).isEmpty())
            val fwdBody = ComposeScreen.body(forward).html!!
            // The sender's angle brackets appear HTML-escaped in the forwarded header block.
            assertTrue(fwdBody, fwdBody.contains("---------- Forwarded message ----------<br>From: Alice Anders &lt;alice@friends.example&gt;<br>"))
            assertTrue(fwdBody.contains("Subject: Trip photo and notes<br>"))
            // A forward starts with no recipients, so the signed-in address is typed in before
            // Send.
            ComposeScreen.type(ComposeScreen.to(forward), MailStandIn.EMAIL)
            MailScreen.menu(forward, R.id.action_send)

            // Waiting for the subject in the Inbox comes before fetching the raw message.
            assertTrue(StandIns.waitFor(30) { family.find("INBOX", forwarded) != null })
            val mime = ComposeScreen.received(MailStandIn.EMAIL, MailStandIn.PASSWORD, "INBOX", forwarded)!!
            val parts = mime.content as MimeMultipart
            // Part 0 holds the body, so the attachments are read from index 1 on and sorted before
            // comparing.
            assertEquals(listOf("dot.png", "notes.txt"), (1 until parts.count).map { parts.getBodyPart(it).fileName }.sorted())
            assertTrue(MailMessageBuilder.extractHtmlBody(mime)!!.contains("Here is the picture from the trip"))
        } finally {
            family.deleteAll("INBOX", forwarded)
            family.deleteAll("INBOX.Sent", forwarded)
            family.close()
            // Opening marked them read; they go back to unread, as seeded.
            MailStandIn.setSeen("INBOX", "Meeting moved to Thursday", false)
            MailStandIn.setSeen("INBOX", "Trip photo and notes", false)
        }
    }
}
