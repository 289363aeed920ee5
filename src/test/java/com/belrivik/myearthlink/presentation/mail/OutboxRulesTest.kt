/*
 * Seeds the Outbox cache with rows that carry each flag state, queues one new message, and checks
 * what one Outbox pass sends, drops or keeps. Rows with the sending bit or no flags go out, the
 * saved row leaves without being delivered, the failed row stays as it was, and a row with no
 * recipient stays marked failed. Delivery is checked in the server Inbox by subject, and the
 * finally block removes this run's messages from Inbox and Sent.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Outbox's flag bits: 0x20000 sending, 0x10000 saved (already in Sent), 0x80000 failed. */
@RunWith(RobolectricTestRunner::class)
class OutboxRulesTest : AppTest() {
    /**
     * The nanoTime suffix makes this run's subjects unique, so filters and cleanup match only
     * these messages.
     */
    private val tag = "Outbox rules ${System.nanoTime()}"
    /**
     * Incremented for each message, so every seeded row gets its own uid.
     */
    private var nextUid = System.currentTimeMillis()

    private fun outgoing(name: String, to: String, flags: Int) = Message().apply {
        updateUid(nextUid++)
        setTimestamp(System.currentTimeMillis())
        setFrom("plain@example.com")
        setTo(to)
        setSubject("$tag $name")
        setHtmlBody("<p>$name</p>")
        // Setting the flags directly gives each row the state an earlier pass would have left.
        mFlags = flags
    }

    @Test
    fun aPassSendsNewAndInterruptedRowsDropsSavedOnesSkipsFailedOnesAndFailsRowsWithoutRecipients() {
        ComposeScreen.start()
        ComposeScreen.smtpReady()
        val plain = ServerMailbox()
        try {
            // Rows an earlier pass left behind, then a new message queued as Send does.
            CacheManager.singleton().messageAddToDbList(listOf(
                outgoing("interrupted", "plain@example.com", 0x20000),
                outgoing("saved", "plain@example.com", 0x10000),
                outgoing("failed", "plain@example.com", 0x80000),
                outgoing("nobody", "", 0)), FolderManager.FolderRecord.sOutbox.mFolderName)
            // Queueing the new message is what starts the pass over every row, seeded ones
            // included.
            MessageManager.singleton().queueMessageInOutbox(outgoing("new", "plain@example.com", 0), 0)

            // Maps each remaining row's name, with the tag removed, to its flags.
            fun left() = ComposeScreen.outbox().associate { it.mSubject!!.removePrefix("$tag ") to it.mFlags }
            assertTrue(StandIns.waitFor(40) { left().keys == setOf("failed", "nobody") })
            // The row with no recipient gains the failed bit; the already failed row keeps only
            // that bit.
            assertEquals(mapOf("failed" to 0x80000, "nobody" to 0x80000), left())
            val delivered = { plain.messages("INBOX").mapNotNull { it.subject?.removePrefix("$tag ") }.filter { it in setOf("interrupted", "saved", "failed", "new") }.sorted() }
            // Sorting makes the check independent of arrival order: only "interrupted" and "new"
            // may arrive, so the saved row was dropped without being sent and the failed one
            // skipped.
            assertTrue(StandIns.waitFor(30) { delivered() == listOf("interrupted", "new") })
        } finally {
            plain.deleteAll("INBOX", tag)
            plain.deleteAll("INBOX.Sent", tag)
            plain.close()
        }
    }
}
