/*
 * Checks that the buttons on a message row act on that row's message. The test appends two probes
 * to the family@ Inbox and then waits until the server and the list reflect each tap. Probe a is
 * marked read, flagged, unflagged and moved to Receipts; probe b is trashed. The Trash folder is
 * restored by MailActs.keeping, and the probes are deleted wherever they are left.
 */
package com.belrivik.myearthlink.presentation.mail

import android.widget.ImageView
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

/** The buttons a swipe brings out on a row of the message list. */
@RunWith(RobolectricTestRunner::class)
class MessageSwipeActionsTest : AppTest() {
    private val a = "Acts menu probe"
    private val b = "Acts trash probe"

    @Test
    fun theSwipeButtonsOfARowActOnThatMessage() = MailActs.keeping("INBOX.Trash") {
        MailStandIn.append("INBOX", a, "Swiped.")
        MailStandIn.append("INBOX", b, "Swiped to the Trash.")
        try {
            val activity = MailActs.start(a, b)
            // Clicks the button in the row's view directly; no swipe gesture is made first.
            fun swipe(subject: String, button: Int) =
                MailScreen.rowView(activity, subject).findViewById<ImageView>(button).performClick()

            swipe(a, R.id.mark_read_unread)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, SEEN) })
            swipe(a, R.id.flag_unflag)
            assertTrue(StandIns.waitFor { hasFlag("INBOX", a, FLAGGED) })
            // The same button clears the flag it set.
            swipe(a, R.id.flag_unflag)
            assertTrue(StandIns.waitFor { !hasFlag("INBOX", a, FLAGGED) })

            swipe(a, R.id.move)
            // The move button opens the folder chooser, just as the menu does.
            MailActs.moveTo(activity, "Receipts")
            assertTrue(StandIns.waitFor { a in subjects("Receipts") && a !in subjects("INBOX") && MailScreen.row(a) == null })

            swipe(b, R.id.trash)
            // This checks the Trash and the list, but not the Inbox on the server.
            assertTrue(StandIns.waitFor { b in subjects("INBOX.Trash") && MailScreen.row(b) == null })
        } finally {
            // Matching is by subject, so a probe that is no longer in a folder is simply not found
            // there.
            MailStandIn.delete("INBOX", a)
            MailStandIn.delete("INBOX", b)
            MailStandIn.delete("Receipts", a)
        }
    }
}
