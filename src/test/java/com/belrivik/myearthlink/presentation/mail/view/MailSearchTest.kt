package com.belrivik.myearthlink.presentation.mail.view

import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.MailScreen
import com.belrivik.myearthlink.presentation.mail.MailStandIn
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailSearchTest : AppTest() {
    private fun cachedInbox() =
        CacheManager.singleton().messageGetUidsForFolder(FolderManager.singleton().getFolderData("INBOX"))

    @Test
    fun searchFindsCachedMessagesBySenderRecipientSubjectAndBody() {
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        MailStandIn.signIn(main)
        val inbox = MailStandIn.rows("INBOX").map { it.uid }.toSet()
        assertTrue(StandIns.waitFor { cachedInbox() == inbox && !MailBackgroundSyncManager.isSyncing.get() })

        main.findViewById<android.view.View>(R.id.search_button).performClick()
        val search = MailScreen.next(main, MailSearchActivity::class.java)
        val results = search.findViewById<ListView>(R.id.search_results)
        // Subjects of the rows the results adapter holds, in adapter order.
        fun subjects() = (0 until results.adapter.count).map { (results.adapter.getItem(it) as MessageManager.MessageListItemData).message.mSubject }
        // Selects the field to search by its radio button, types the text, runs the clock 600 ms
        // so a delayed search can fire, then polls for a non-empty list; the poll's result is not
        // asserted, so an empty result shows up as the equality failure at the call site.
        fun find(button: Int, text: String): List<String?> {
            search.findViewById<RadioButton>(button).performClick()
            search.findViewById<EditText>(R.id.search_field).setText(text)
            Tabs.settle(600)
            StandIns.waitFor { subjects().isNotEmpty() }
            return subjects()
        }
        assertEquals(listOf("Meeting moved to Thursday"), find(R.id.from, "bob"))
        // Alice is a Cc recipient of the meeting note.
        assertEquals(listOf("Meeting moved to Thursday"), find(R.id.to, "alice"))
        assertEquals(listOf("Garden Club Newsletter - Spring planting"), find(R.id.subject, "garden"))

        // Once the newsletter has been read, and its body so cached, a word of its body finds it.
        results.performItemClick(results, 0, 0)
        // The viewer stores the body asynchronously, so the cache is polled below rather than read
        // once.
        MailScreen.next(search, MessageViewActivity::class.java)
        val db = CacheManager.singleton().getDatabase()!!
        // Queries msg_text directly until a stored body contains the word; SQLite's LIKE ignores
        // ASCII case, while the final search uses lowercase "tomatoes" against text containing
        // "Tomatoes".
        assertTrue(StandIns.waitFor {
            db.query("SELECT count(*) FROM msg_text WHERE plainText LIKE '%Tomatoes%'").use { it.moveToFirst(); it.getInt(0) } > 0
        })
        // R.id.all searches every field, including the cached body.
        assertEquals(listOf("Garden Club Newsletter - Spring planting"), find(R.id.all, "tomatoes"))
    }
}
