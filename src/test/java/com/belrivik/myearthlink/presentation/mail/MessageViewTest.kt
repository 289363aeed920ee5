/*
 * Runs on a tablet-width screen and opens the unread newsletter from the Inbox list, checking its
 * HTML rendering, the server's seen flag, text zoom, stepping to the neighbouring message, opening
 * an attachment and stepping back. Everything happens in one MessageViewActivity, whose web view
 * and subject field are read after each step. Opening marks both messages seen on the server, so
 * the finally block sets them unseen again for later tests.
 */
package com.belrivik.myearthlink.presentation.mail

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.view.MessageViewActivity
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** On a tablet, whose message menu offers larger and smaller text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw600dp")
class MessageViewTest : AppTest() {
    private val newsletter = "Garden Club Newsletter - Spring planting"
    private val photo = "Trip photo and notes"

    @Test
    fun aTappedRowShowsItsHtmlIsMarkedSeenStepsToItsNeighboursZoomsAndOpensAnAttachment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MailStandIn.signIn(activity)
        val inbox = MailStandIn.rows("INBOX")
        // Waits until the list shows as many subjects as the server's Inbox holds and background
        // sync has stopped, so the position found below does not shift while the list is still
        // filling.
        assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity).size == inbox.size && !MailBackgroundSyncManager.isSyncing.get() })

        try {
            // The unread newsletter is tapped: its HTML part is shown, and the server marks it seen.
            val list = activity.findViewById<ListView>(R.id.message_list)
            val position = MailStandIn.listedSubjects(activity).indexOf(newsletter)
            // The click passes the adapter's own view for that position, as a real tap would.
            list.performItemClick(list.adapter.getView(position, null, list), position, 0)
            val view = MailScreen.nextForResult(activity, MessageViewActivity::class.java)
            val web = view.findViewById<WebView>(R.id.messageview_detail)
            val subject = view.findViewById<TextView>(R.id.subjectField)
            // The rendered HTML is read from the web view's last loadDataWithBaseURL; finding the
            // styled heading shows the HTML part was chosen over any plain part.
            assertTrue(StandIns.waitFor(30) { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("<h1 style=\"color:#2e7d32\">Spring planting guide</h1>") == true })
            assertEquals(newsletter, subject.text.toString())
            // The seen flag is read from the server's copy, not from the app's state.
            assertTrue(StandIns.waitFor { MailStandIn.rows("INBOX").first { it.subject == newsletter }.seen })

            // Larger, then smaller text.
            val zoom = web.settings.textZoom
            MailScreen.menu(view, R.id.action_grow_font)
            // Each grow step adds 10 to the zoom, so a start of 100 becomes 110, and one shrink
            // step brings it back to 100.
            assertEquals(zoom + 10, web.settings.textZoom)
            MailScreen.menu(view, R.id.action_shrink_font)
            assertEquals(zoom, web.settings.textZoom)

            // The previous row (the newer message) lists its two attachments.
            MailScreen.menu(view, R.id.action_previous_message)
            val table = view.findViewById<TableLayout>(R.id.attachmentTable)
            // Reads the file name from each attachment row, in table order.
            fun names() = (0 until table.childCount).map { table.getChildAt(it).findViewById<TextView>(R.id.tvFilename).text.toString() }
            // Subject and attachment names are polled together because the table fills only after
            // the neighbouring message has loaded.
            assertTrue(StandIns.waitFor(30) { subject.text.toString() == photo && names() == listOf("dot.png", "notes.txt") })

            // Tapping notes.txt fetches its part and hands it to a viewer through the FileProvider.
            table.getChildAt(1).performClick()
            var chooser: Intent? = null
            // The activity started is a chooser; the real view intent is carried inside it under
            // EXTRA_INTENT.
            assertTrue(StandIns.waitFor(30) { chooser = shadowOf(view).nextStartedActivity; chooser != null })
            val open = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_VIEW, open.action)
            val file = File(view.externalCacheDir, "attachments/notes.txt")
            // The intent's URI must be the FileProvider URI for attachments/notes.txt under the
            // external cache directory, with that authority.
            assertEquals(FileProvider.getUriForFile(view, "com.belrivik.myearthlink.fileprovider", file), open.data)
            // The file's content matching the attachment's text shows the part was fetched and
            // written before the viewer was offered.
            assertEquals("Day 1: lake\nDay 2: mountain trail\nDay 3: home\n", file.readText())

            // Next goes back to the newsletter.
            MailScreen.menu(view, R.id.action_next_message)
            assertTrue(StandIns.waitFor(30) { subject.text.toString() == newsletter })
        } finally {
            // Both messages were marked seen by being opened; they go back to unseen whatever the
            // outcome.
            MailStandIn.setSeen("INBOX", newsletter, false)
            MailStandIn.setSeen("INBOX", photo, false)
        }
    }
}
