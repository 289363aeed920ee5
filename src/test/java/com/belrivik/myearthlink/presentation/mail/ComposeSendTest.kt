/*
 * Drives the compose screen end to end against the test mail server. One test fills in recipients,
 * subject, HTML body and an attachment, sends, and reads the delivered message back over IMAP. The
 * other checks the refusals shown before sending and a send the server rejects. Both start the app
 * signed in and wait until SMTP logins pass before composing.
 */
package com.belrivik.myearthlink.presentation.mail

import android.view.View
import android.view.ViewGroup
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.core.MailMessageBuilder
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import jakarta.mail.Part
import jakarta.mail.internet.MimeMultipart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComposeSendTest : AppTest() {
    /**
     * System.nanoTime() makes the subject unique to this test instance, so find and deleteAll only
     * touch this run's messages on the shared server.
     */
    private val subject = "Compose test ${System.nanoTime()}"

    @Test
    fun aNewMessageGoesThroughTheOutboxOverSmtpToItsRecipientsAndIntoSent() {
        val main = ComposeScreen.start()
        ComposeScreen.smtpReady()
        val plain = ServerMailbox()
        val sam = ServerMailbox("sms@example.com", "SmsPass-2")
        // The finally block removes the test's copies from both mailboxes and closes them, whether
        // or not an assertion failed.
        try {
            MailScreen.menu(main, R.id.action_compose)
            val compose = MailScreen.nextForResult(main, ComposeActivity::class.java)

            // To: "Sam" is completed from the contacts; Cc: an address typed in full.
            ComposeScreen.type(ComposeScreen.to(compose), "Sam", waitForSuggestion = true)
            assertEquals(listOf("sms@example.com"), ComposeScreen.tokens(ComposeScreen.to(compose)))
            ComposeScreen.type(ComposeScreen.cc(compose), "plain@example.com")
            ComposeScreen.subject(compose).setText(subject)
            ComposeScreen.body(compose).html = "<p>Hello <b>Sam</b></p>"
            // The 3000 bytes cycle through 0 to 250, so a truncated or shifted copy would fail the
            // byte comparison below.
            val notes = File(compose.cacheDir, "notes.pdf").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
            ComposeScreen.attach(compose, notes)

            MailScreen.menu(compose, R.id.action_send)
            // Send closes the editor at once and delivery follows later, which is why the checks
            // below poll for up to 30 seconds.
            assertTrue(compose.isFinishing)

            // Sent over SMTP: both recipients get it, and a copy is appended to Sent (INBOX.Sent).
            assertTrue(StandIns.waitFor(30) { plain.find("INBOX", subject) != null })
            assertTrue(StandIns.waitFor(30) { plain.find("INBOX.Sent", subject) != null })
            // Sam's copy is read through a separate plain IMAP session, and !! fails the test if
            // it is not there.
            val mime = ComposeScreen.received("sms@example.com", "SmsPass-2", "INBOX", subject)!!
            assertEquals("plain@example.com", mime.from.single().toString())
            assertEquals("sms@example.com", mime.getHeader("To", ","))
            assertEquals("plain@example.com", mime.getHeader("Cc", ","))
            assertTrue(MailMessageBuilder.extractHtmlBody(mime)!!.contains("Hello <b>Sam</b>"))
            // The test expects the attachment as the second top-level part, after the body. The
            // cast fails if the message is not multipart.
            val attachment = (mime.content as MimeMultipart).getBodyPart(1)
            assertEquals(Part.ATTACHMENT, attachment.disposition)
            assertEquals("notes.pdf", attachment.fileName)
            assertTrue(attachment.inputStream.readBytes().contentEquals(notes.readBytes()))

            // The Outbox is empty again.
            assertTrue(StandIns.waitFor { ComposeScreen.outbox().isEmpty() })
        } finally {
            plain.deleteAll("INBOX", subject)
            plain.deleteAll("INBOX.Sent", subject)
            sam.deleteAll("INBOX", subject)
            plain.close()
            sam.close()
        }
    }

    @Test
    fun sendIsRefusedWithoutRecipientsOrOver25MbAndAMessageTheServerRefusesStaysInTheOutboxMarkedFailed() {
        val main = ComposeScreen.start()
        ComposeScreen.smtpReady()
        MailScreen.menu(main, R.id.action_compose)
        val compose = MailScreen.nextForResult(main, ComposeActivity::class.java)

        MailScreen.menu(compose, R.id.action_send)
        assertTrue(MailScreen.dialogText()!!.contains("Please add at least one recipient."))
        MailScreen.press("OK")

        // No subject is asked for. Over 25 MB (attachments counted base64-encoded) is refused on the spot.
        ComposeScreen.type(ComposeScreen.to(compose), "plain@example.com")
        // 19,700,000 bytes grow to about 26,266,668 in base64 (4 characters per 3 bytes), which is
        // over 25 MB however a megabyte is counted.
        ComposeScreen.attach(compose, File(compose.cacheDir, "huge.bin").apply { writeBytes(ByteArray(19_700_000)) })
        MailScreen.menu(compose, R.id.action_send)
        assertTrue(MailScreen.dialogText()!!.contains("Sorry. Your message exceeds the maximum message size allowed (25 MB)."))
        MailScreen.press("OK")
        // A refused send keeps the editor open, so the same message is changed below.
        assertTrue(!compose.isFinishing)

        // 11 MB passes the app's check, but the server takes at most 10 MB: 552, marked failed, kept.
        compose.findViewById<ViewGroup>(R.id.attachmentTable).getChildAt(0).findViewById<View>(R.id.removeButton).performClick()
        StandIns.waitFor(1) { false }
        // 11,000,000 bytes encode to about 14,666,668, under the app's 25 MB check.
        ComposeScreen.attach(compose, File(compose.cacheDir, "big.bin").apply { writeBytes(ByteArray(11_000_000)) })
        MailScreen.menu(compose, R.id.action_send)
        assertTrue(compose.isFinishing)
        // Polls for exactly one Outbox message with bit 0x80000 set, the mark this test treats as
        // failed.
        assertTrue(StandIns.waitFor(60) { ComposeScreen.outbox().singleOrNull()?.let { it.mFlags and 0x80000 != 0 } == true })
        StandIns.waitFor(2) { false }
        // Masking with 0xB0000 requires that, of those three bits, only 0x80000 is set.
        assertEquals(0x80000, ComposeScreen.outbox().single().mFlags and 0xB0000)
    }
}
