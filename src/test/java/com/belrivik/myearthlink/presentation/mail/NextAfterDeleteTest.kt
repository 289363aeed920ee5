/*
 * Checks the Message Display setting: with it on, deleting in the message view shows the next
 * message, and with it off the view closes. The setting is changed through the real settings
 * screens before each round, and both deleted probes must end up in the Trash.
 */
package com.belrivik.myearthlink.presentation.mail

import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.mail.view.MessageViewActivity
import com.belrivik.myearthlink.presentation.messageDisplay.ui.MessageDisplayActivity
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NextAfterDeleteTest : AppTest() {
    private val first = "Next test first"
    private val second = "Next test second"

    /**
     * Opens Settings, builds the Message Display screen from the intent the Settings tap returns,
     * and clicks the switch only when its state differs from the one wanted, so calling it twice
     * with the same value changes nothing. The back button and the Mail tab then return the main
     * screen to the list.
     */
    private fun setDisplayNext(main: MainActivity, on: Boolean) {
        val settings = SettingsScreen.open(main)
        val display = Robolectric.buildActivity(MessageDisplayActivity::class.java, SettingsScreen.tap(settings, "Message Display")).setup().get()
        val switch = display.findViewById<android.widget.CompoundButton>(R.id.messageDisplaySwitch)
        if (switch.isChecked != on) switch.performClick()
        display.findViewById<android.view.View>(R.id.backBtn).performClick()
        Tabs.open(main, "Mail")
    }

    /**
     * Reads the subject field, which changes in place when the view moves to another message.
     */
    private fun shownSubject(view: MessageViewActivity) = view.findViewById<TextView>(R.id.subjectField).text.toString()

    @Test
    fun withDisplayNextOnDeleteShowsTheNextMessageAndWithItOffClosesTheView() = MailActs.keeping("INBOX.Trash") {
        MailStandIn.append("INBOX", first, "Deleted first.")
        MailStandIn.append("INBOX", second, "Deleted second.")
        try {
            val main = MailActs.start(first, second)
            // The newer message is listed above the older one.
            val (top, below) = MailScreen.rows().mapNotNull { it.mSubject }.filter { it == first || it == second }

            setDisplayNext(main, true)
            var view = MailActs.open(main, top)
            assertTrue(StandIns.waitFor { shownSubject(view) == top })
            MailScreen.menu(view, R.id.action_delete)
            MailScreen.press("Yes")
            // With the setting on, the same activity stays open and shows the older message.
            assertTrue(StandIns.waitFor(30) { shownSubject(view) == below })
            assertTrue(!view.isFinishing)
            // The first view is finished by hand so the second round starts from a fresh one.
            view.finish()

            setDisplayNext(main, false)
            view = MailActs.open(main, below)
            MailScreen.menu(view, R.id.action_delete)
            MailScreen.press("Yes")
            // With the setting off, the view finishes after the delete instead of moving on.
            assertTrue(StandIns.waitFor(30) { view.isFinishing })
            // Both deletes move the messages into the Trash rather than removing them.
            assertTrue(StandIns.waitFor(30) { MailActs.subjects("INBOX.Trash").containsAll(listOf(first, second)) })
        } finally {
            MailStandIn.delete("INBOX", first)
            MailStandIn.delete("INBOX", second)
        }
    }
}
