/*
 * Queues two messages without recipients so each stays in the Outbox marked failed, then checks
 * that the drawer shows one Outbox entry, that a listed message opens in the editor, and that
 * deleting both clears the list, the cache and the drawer entry. The drawer adapter is counted for
 * Outbox items, and the Outbox cache is read after each step.
 */
package com.belrivik.myearthlink.presentation.mail

import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxTest : AppTest() {
    /**
     * The nanoTime suffix keeps this run's subjects apart from any other Outbox rows.
     */
    private val tag = "Outbox test ${System.nanoTime()}"

    @Test
    fun aMessageLeftInTheOutboxIsShownInTheDrawerOpenedInTheEditorAndDeleted() {
        val main = MailActs.start()
        // Counts drawer items whose folder is the Outbox; before the drawer has an adapter the
        // count is 0.
        fun outboxRows(): Int {
            val adapter = main.findViewById<ListView>(R.id.navList).adapter ?: return 0
            return (0 until adapter.count).count { (adapter.getItem(it) as? FolderManager.FolderListItem)?.mFolder?.isOutbox == true }
        }

        // Queued without recipients, the Outbox pass can't send them: each stays, marked failed.
        // Each queueing runs a pass that counts the Outbox again.
        val held = listOf("$tag a", "$tag b")
        // Each message is queued and waited on before the next, so each pass has finished marking
        // its row.
        for (each in held) {
            MessageManager.singleton().queueMessageInOutbox(Message().apply {
                updateUid(System.currentTimeMillis())
                setTimestamp(System.currentTimeMillis())
                setFrom(MailStandIn.EMAIL)
                setTo("")
                setSubject(each)
                setHtmlBody("<p>Held back</p>")
            }, 0)
            // The 0x80000 bit is the failed flag; a row still queued without it would fail the
            // wait.
            assertTrue(StandIns.waitFor(30) { ComposeScreen.outbox().any { it.mSubject == each && it.mFlags and 0x80000 != 0 } })
        }

        // The drawer shows the Outbox once; it lists the messages, which open in the editor.
        MailScreen.openFolder(main, "Outbox")
        // Two held messages still give a single Outbox entry in the drawer.
        assertEquals(1, outboxRows())
        val subject = held[0]
        assertTrue(StandIns.waitFor { held.all { MailScreen.row(it) != null } })
        val position = MailScreen.rows().indexOfFirst { it.mSubject == subject }
        // Clicking with the row's own view and position opens the message as a tap would; an
        // Outbox row opens the editor, not the message view.
        main.findViewById<ListView>(R.id.message_list).performItemClick(MailScreen.rowView(main, subject), position, position.toLong())
        val compose = MailScreen.nextForResult(main, ComposeActivity::class.java)
        assertTrue(StandIns.waitFor { ComposeScreen.subject(compose).text.toString() == subject })

        // Deleted after the question: they leave the list, the cache and the drawer.
        held.forEach { MailScreen.check(main, it) }
        // With both rows checked, one trash action deletes both after the Yes answer.
        MailScreen.menu(main, R.id.action_trash)
        MailScreen.press("Yes")
        assertTrue(StandIns.waitFor { MailScreen.rows().isEmpty() && ComposeScreen.outbox().isEmpty() })
        // Once the Outbox is empty, its drawer entry goes away as well.
        assertTrue(StandIns.waitFor { outboxRows() == 0 })
    }
}
