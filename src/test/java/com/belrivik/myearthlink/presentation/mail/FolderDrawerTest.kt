package com.belrivik.myearthlink.presentation.mail

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolderDrawerTest : AppTest() {
    @Test
    fun theDrawerShowsTheServerFoldersUnderTheirNamesWithCountsAndAPickedFolderShowsItsMessages() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MailStandIn.signIn(activity)

        // The user opens the folder drawer: the app lists the folders (LIST) and counts them (STATUS).
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(activity.findViewById<View>(R.id.drawerPane), false)
        val list = activity.findViewById<ListView>(R.id.navList)
        fun rows() = (0 until list.adapter.count).associate {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.folder).text.toString() to
                (row.findViewById<TextView>(R.id.message_count).text.toString() to (list.adapter.getItem(it) as FolderManager.FolderListItem))
        }
        val sent = MailStandIn.rows("INBOX.Sent")
        val receipts = MailStandIn.rows("Receipts")
        val inbox = MailStandIn.rows("INBOX")
        org.robolectric.shadows.ShadowLog.stream = System.out
        val ok = StandIns.waitFor { rows()["Receipts"]?.first == "${receipts.size}" && rows()["Sent"]?.first == "${sent.size}" }
        println("XX " + rows().mapValues { it.value.first + ":" + it.value.second.mFolder.mFolderName })
        assertTrue(ok || StandIns.waitFor { rows()["Receipts"]?.first == "${receipts.size}" && rows()["Sent"]?.first == "${sent.size}" })

        val rows = rows()
        // Server paths appear under the names the app uses for them: one "Sent" row for INBOX.Sent.
        assertEquals(1, rows.keys.count { it == "Sent" })
        assertTrue(rows.values.none { it.second.mFolder.mFolderName.startsWith("INBOX.") })
        assertEquals("Sent", rows.getValue("Sent").second.mFolder.mFolderName)
        assertEquals("${inbox.size}", rows.getValue("Inbox").first)
        assertEquals(inbox.count { !it.seen }.toLong(), rows.getValue("Inbox").second.mFolder.mFolderUnseenCount)

        // Picking "Sent" shows the messages of INBOX.Sent.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as FolderManager.FolderListItem).mTitle == "Sent" }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val expected = sent.map { it.subject }.sorted()
        assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity).sortedBy { it } == expected })
    }
}
