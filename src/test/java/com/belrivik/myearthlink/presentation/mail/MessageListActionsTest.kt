/*
 * Drives the message list's menu on two probe messages appended to the family@ Inbox. After each
 * step it checks the server's flags through a second IMAP client, and the list's rows through
 * MailScreen. Probe a goes through read, flag, unflag and unread and is then moved to Receipts;
 * probe b is trashed last. MailActs.keeping puts INBOX.Trash back as it was. The finally block
 * deletes both probes from every folder they may have reached.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.MailActs.hasFlag
import com.belrivik.myearthlink.presentation.mail.MailActs.subjects
import jakarta.mail.Flags.Flag.FLAGGED
import jakarta.mail.Flags.Flag.SEEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Marking, flagging, moving and trashing from the list menu, as the server and the list see it after. */
@RunWith(RobolectricTestRunner::class)
class MessageListActionsTest : AppTest() {
    /**
     * The same subjects are used by the swipe and message view tests, which is why every run
     * deletes them again.
     */
    private val a = "Acts menu probe"
    private val b = "Acts trash probe"

    @Test
    fun theListMenuMarksFlagsMovesAndTrashesTheCheckedMessages() = MailActs.keeping("INBOX.Trash") {
        MailStandIn.append("INBOX", a, "Marked, flagged and moved.")
        MailStandIn.append("INBOX", b, "Moved to the Trash.")
        try {
            val activity = MailActs.start(a, b)
            // Each menu item acts on the checked messages, so the row is checked before the item
            // is chosen.
            fun act(subject: String, item: Int) {
                MailScreen.check(activity, subject)
                MailScreen.menu(activity, item)
            }

            act(a, R.id.action_mark_read)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, SEEN) })
            act(a, R.id.action_flag_message)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, FLAGGED) })
            // Keeps bits 1 and 4 of the row's flags and requires both to be set: 5 and 5 is 5. The
            // list row has therefore caught up with the server.
            assertEquals(1 or 4, MailScreen.row(a)!!.mFlags and 5)
            act(a, R.id.action_remove_flag)
            assertTrue(StandIns.waitFor { !hasFlag("INBOX", a, FLAGGED) })
            act(a, R.id.action_mark_unread)
            assertTrue(StandIns.waitFor { !hasFlag("INBOX", a, SEEN) })
            // Both bits are clear again in the row.
            assertEquals(0, MailScreen.row(a)!!.mFlags and 5)

            // Move: the folder chooser opens, "Receipts" is picked.
            act(a, R.id.action_move)
            // Moving opens the folder chooser, and the pick is returned to the main activity.
            MailActs.moveTo(activity, "Receipts")
            assertTrue(StandIns.waitFor { a in subjects("Receipts") && a !in subjects("INBOX") && MailScreen.row(a) == null })

            // One checked message goes to the Trash without a question.
            act(b, R.id.action_trash)
            assertTrue(StandIns.waitFor { b in subjects("INBOX.Trash") && b !in subjects("INBOX") && MailScreen.row(b) == null })
        } finally {
            // Each delete matches by subject, so it removes nothing where the probe no longer is.
            MailStandIn.delete("INBOX", a)
            MailStandIn.delete("INBOX", b)
            MailStandIn.delete("Receipts", a)
        }
    }
}
