package com.belrivik.myearthlink.presentation.mail

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageListTest : AppTest() {
    private val probe = "Pull to refresh probe"

    private fun cachedInboxUids() =
        CacheManager.singleton().messageGetUidsForFolder(FolderManager.singleton().getFolderData("INBOX"))

    @Test
    fun theInboxComesFromTheServerIntoTheCacheAndIsRefreshedSortedAndFiltered() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MailStandIn.signIn(activity)

        // The inbox's messages are listed and stored in the cache database.
        val inbox = MailStandIn.rows("INBOX")
        assertTrue("listed ${MailStandIn.listedSubjects(activity)}, syncing ${MailBackgroundSyncManager.isSyncing.get()}", StandIns.waitFor {
            MailStandIn.listedSubjects(activity).toSet() == inbox.map { it.subject }.toSet() && !MailBackgroundSyncManager.isSyncing.get()
        })
        assertEquals(inbox.map { it.uid }.toSet(), cachedInboxUids())

        try {
            // A new message arrives; pulling the Mail tab's list down (not the Contacts tab's,
            // whose spinner has the same id) brings it in and stores it.
            MailStandIn.append("INBOX", probe, "Fetched by a pull to refresh.")
            val server = MailStandIn.rows("INBOX")
            Tabs.pullDown(Tabs.fragment<MailFragment>(activity).requireView().findViewById<SwipeRefreshLayout>(R.id.progressSpinner))
            assertTrue(StandIns.waitFor { probe in MailStandIn.listedSubjects(activity) })
            assertTrue(StandIns.waitFor { cachedInboxUids() == server.map { it.uid }.toSet() })

            // Sort popup: "Size Asc" lists the smallest message first.
            activity.findViewById<TextView>(R.id.sortByTv).performClick()
            StandIns.waitFor(1) { false }
            // The popup's rows are laid out as on a screen of 800 x 800 pixels, then tapped.
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            val exactly = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
            popup.measure(exactly, exactly)
            popup.layout(0, 0, 800, 800)
            val sortList = popup.findViewById<RecyclerView>(R.id.sortingRecycler)
            sortList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            val bySize = server.sortedBy { it.size }
            assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity) == bySize.map { it.subject } })

            // Filter spinner: "Unread" keeps only the unread messages, in the same order, also
            // after the screen has been laid out again.
            activity.findViewById<Spinner>(R.id.filter_dropdown).setSelection(2)
            Tabs.settle()
            assertTrue(StandIns.waitFor { MailStandIn.listedSubjects(activity) == bySize.filter { !it.seen }.map { it.subject } })
        } finally {
            MailStandIn.delete("INBOX", probe)
        }
    }
}
