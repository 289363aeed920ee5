package com.belrivik.myearthlink.presentation.blockSenderList

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.data.network.api.BlockSenderFactorApi
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.blockSenderList.ui.BlockSenderListActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BlockSenderListTest : AppTest() {
    /** The account's block list as the back end holds it. */
    private fun serverList(): List<String> = runBlocking {
        GlobalContext.get().get<BlockSenderFactorApi>().getBlockSendersList(AILoginManager.getConsumerUUID()!!).body()!!.list
    }

    private fun rows(screen: BlockSenderListActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.list_blocked)
        // The list gets no height in this layout under Robolectric: it is laid out at the
        // window's size, as the screen shows it.
        val root = list.rootView
        list.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun shown(screen: BlockSenderListActivity) =
        rows(screen).map { it.findViewById<TextView>(R.id.contactName).text.toString() }

    private fun awaitShown(screen: BlockSenderListActivity, entries: List<String>) {
        val ok = StandIns.waitFor { Tabs.settle(100); shown(screen) == entries }
        assertTrue("shown ${shown(screen)} (adapter ${screen.blockListAdapter?.currentList}), not $entries", ok)
    }

    private fun add(screen: BlockSenderListActivity, entry: String) {
        shadowOf(screen).clickMenuItem(R.id.add_domain)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.domainEditText).setText(entry)
        dialog.findViewById<View>(R.id.positive_button).performClick()
    }

    @Test
    fun theBlockedSendersAreListedAddedSearchedAndRemoved() {
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        val intent = SettingsScreen.tap(SettingsScreen.open(main), "Blocked Sender List")
        val screen = Robolectric.buildActivity(BlockSenderListActivity::class.java, intent).setup().get()
        awaitShown(screen, listOf("spammer@junk.example"))

        // An address is kept as typed; a domain becomes "*domain", shown without the "*".
        add(screen, "pest@bugs.example")
        assertTrue(StandIns.waitFor { serverList() == listOf("spammer@junk.example", "pest@bugs.example") })
        // The next add sends the list the screen holds, so it waits for the first to show.
        awaitShown(screen, listOf("spammer@junk.example", "pest@bugs.example"))
        add(screen, "www.junkmail.example")
        assertTrue(StandIns.waitFor { serverList() == listOf("spammer@junk.example", "pest@bugs.example", "*junkmail.example") })
        awaitShown(screen, listOf("spammer@junk.example", "pest@bugs.example", "junkmail.example"))

        // Search keeps the entries that start with the text, the "*" aside.
        val search = screen.findViewById<EditText>(R.id.blockSenderSearch)
        search.setText("JU")
        awaitShown(screen, listOf("junkmail.example"))
        search.setText("")
        awaitShown(screen, listOf("spammer@junk.example", "pest@bugs.example", "junkmail.example"))

        // A ticked entry is removed after the confirmation.
        val box = rows(screen).first { it.findViewById<TextView>(R.id.contactName).text == "spammer@junk.example" }
            .findViewById<CheckBox>(R.id.contactSelector)
        box.isPressed = true
        box.performClick()
        shadowOf(screen).clickMenuItem(R.id.delete_domain)
        assertEquals("Are you sure you want to unblock this domain/contact?", AppDialogs.message())
        AppDialogs.press(R.id.positive_button)
        assertTrue(StandIns.waitFor { serverList() == listOf("pest@bugs.example", "*junkmail.example") })
        awaitShown(screen, listOf("pest@bugs.example", "junkmail.example"))

        // A domain under a two-label suffix keeps both labels of the suffix and its own.
        add(screen, "example.co.uk")
        assertTrue(StandIns.waitFor { serverList() == listOf("pest@bugs.example", "*junkmail.example", "*example.co.uk") })
    }
}
