/*
 * Opens probe messages from the Inbox list and works on each from the message view's menu. Opening
 * probe a marks it read on the server. The menu then flags it, marks it unread and moves it to
 * Receipts, where it keeps its flag. Probe b is deleted with a confirmation and ends up in
 * INBOX.Trash. The Trash is restored by MailActs.keeping, and the probes are removed in the
 * finally block.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.MailActs.hasFlag
import com.belrivik.myearthlink.presentation.mail.MailActs.subjects
import jakarta.mail.Flags.Flag.FLAGGED
import jakarta.mail.Flags.Flag.SEEN
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message view menu: flags, move and delete of the open message. */
@RunWith(RobolectricTestRunner::class)
class MessageViewActionsTest : AppTest() {
    private val a = "Acts menu probe"
    private val b = "Acts trash probe"

    @Test
    fun theMessageViewFlagsMarksUnreadMovesAndDeletesItsMessage() = MailActs.keeping("INBOX.Trash") {
        MailStandIn.append("INBOX", a, "Opened and moved.")
        MailStandIn.append("INBOX", b, "Opened and deleted.")
        try {
            val activity = MailActs.start(a, b)
            // Opening marks the message read; the view's menu flags it and marks it unread again.
            var view = MailActs.open(activity, a)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, SEEN) })
            // The menu acts on the open message only; nothing is checked in the list.
            MailScreen.menu(view, R.id.action_flag_message)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, FLAGGED) })
            MailScreen.menu(view, R.id.action_mark_unread)
            assertTrue(StandIns.waitFor { !hasFlag("INBOX", a, SEEN) })

            MailScreen.menu(view, R.id.action_move)
            // The chooser's result goes back to the message view, not to the main activity.
            MailActs.moveTo(view, "Receipts")
            assertTrue(StandIns.waitFor { a in subjects("Receipts") && a !in subjects("INBOX") && MailScreen.row(a) == null })
            // The server keeps the flag on the moved copy.
            assertTrue(hasFlag("Receipts", a, FLAGGED))

            view = MailActs.open(activity, b)
            // Unlike trashing from the list, delete asks first, and the test answers "Yes".
            MailScreen.menu(view, R.id.action_delete)
            MailScreen.press("Yes")
            assertTrue(StandIns.waitFor { b in subjects("INBOX.Trash") && b !in subjects("INBOX") && MailScreen.row(b) == null })
        } finally {
            // Deleting by subject does nothing in folders where the probe no longer is.
            MailStandIn.delete("INBOX", a)
            MailStandIn.delete("INBOX", b)
            MailStandIn.delete("Receipts", a)
        }
    }
}
