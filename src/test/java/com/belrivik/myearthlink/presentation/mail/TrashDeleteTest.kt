/*
 * Deletes in Known spam and in the Trash and then empties the Trash, checking the server folders
 * and the shown list after each step. The probes are appended to the Trash and Known spam first,
 * and the spam probe is removed again in the finally block.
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

/** Deleting in the Trash and in Known spam, and emptying the Trash. */
@RunWith(RobolectricTestRunner::class)
class TrashDeleteTest : AppTest() {
    private val a = "Acts menu probe"
    private val b = "Acts trash probe"

    @Test
    fun inTheTrashAndKnownSpamDeleteIsForGoodAndEmptyTrashEmptiesIt() = MailActs.keeping("INBOX.Trash") {
        val spam = "EarthLink Services.spamBlocker.Known spam"
        val c = "Acts spam probe"
        MailStandIn.append("INBOX.Trash", a, "Deleted for good.")
        MailStandIn.append("INBOX.Trash", b, "Emptied.")
        MailStandIn.append(spam, c, "Deleted for good.")
        try {
            val activity = MailActs.start()

            // Known spam asks, then deletes for good (no copy in the Trash).
            MailScreen.openFolder(activity, "Known spam")
            assertTrue(StandIns.waitFor { MailScreen.row(c) != null })
            MailScreen.check(activity, c)
            MailScreen.menu(activity, R.id.action_trash)
            MailScreen.press("Yes")
            // The probe must be gone from both the server folder and the list before the Trash is
            // checked.
            assertTrue(StandIns.waitFor { c !in subjects(spam) && MailScreen.row(c) == null })
            // A delete in Known spam leaves no copy in the Trash.
            assertTrue(c !in subjects("INBOX.Trash"))

            MailScreen.openFolder(activity, "Trash")
            assertTrue(StandIns.waitFor { MailScreen.row(a) != null && MailScreen.row(b) != null })
            MailScreen.check(activity, a)
            MailScreen.menu(activity, R.id.action_trash)
            // The Trash asks before deleting for good, counting the checked messages.
            assertEquals("Are you sure you want to permanently delete 1 message(s)?", AppDialogs.message())
            MailScreen.press("Yes")
            assertTrue(StandIns.waitFor { a !in subjects("INBOX.Trash") && MailScreen.row(a) == null })
            // Only the checked message is removed; the other Trash probe is still there.
            assertTrue(b in subjects("INBOX.Trash"))

            MailScreen.menu(activity, R.id.action_empty)
            MailScreen.press("Yes")
            // Emptying removes every message left in the Trash, and the list ends up with no rows.
            assertTrue(StandIns.waitFor { subjects("INBOX.Trash").isEmpty() && MailScreen.rows().isEmpty() })
        } finally {
            MailStandIn.delete(spam, c)
        }
    }
}
