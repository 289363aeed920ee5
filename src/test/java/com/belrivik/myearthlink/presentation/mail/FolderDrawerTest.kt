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
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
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
        val inbox = MailStandIn.rows("INBOX")
        // The inbox is shown, and its first sync is over.
        assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity).size == inbox.size && !MailBackgroundSyncManager.isSyncing.get() })

        // The user opens the folder drawer: the app lists the folders (LIST) and counts them (STATUS).
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(activity.findViewById<View>(R.id.drawerPane), false)
        val list = activity.findViewById<ListView>(R.id.navList)
        // Each row: the name shown, the count shown, and the folder behind it.
        fun rows() = (0 until list.adapter.count).map {
            val row = list.adapter.getView(it, null, list)
            Triple(row.findViewById<TextView>(R.id.folder).text.toString(),
                row.findViewById<TextView>(R.id.message_count).text.toString(),
                (list.adapter.getItem(it) as FolderManager.FolderListItem).mFolder)
        }
        fun row(name: String) = rows().firstOrNull { it.first == name }
        val sent = MailStandIn.rows("INBOX.Sent")
        val receipts = MailStandIn.rows("Receipts")
        assertTrue(StandIns.waitFor { row("Receipts")?.second == "${receipts.size}" && row("Sent")?.second == "${sent.size}" })

        // Server paths appear under the names the app uses for them: one "Sent" row for INBOX.Sent.
        assertEquals(1, rows().count { it.first == "Sent" })
        assertTrue(rows().none { it.third.mFolderName.startsWith("INBOX.") })
        assertEquals("Sent", row("Sent")!!.third.mFolderName)
        assertEquals("${inbox.size}", row("Inbox")!!.second)
        assertEquals(inbox.count { !it.seen }.toLong(), row("Inbox")!!.third.mFolderUnseenCount)

        // Picking "Sent" shows the messages of INBOX.Sent.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as FolderManager.FolderListItem).mTitle == "Sent" }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val expected = sent.map { it.subject }.sorted()
        assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity).sortedBy { it } == expected })
    }
}
