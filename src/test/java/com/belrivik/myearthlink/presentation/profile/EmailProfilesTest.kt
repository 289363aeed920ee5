/*
 * Walks the Email Profiles flow from Settings. The list loads the account's mailboxes, a row opens
 * the edit screen with that mailbox's details, and the edit screen's delete action opens a
 * confirmation screen. After the deletion dialog, the results are passed back down the chain until
 * the list reloads with one entry. Robolectric does not deliver results between activities built
 * one by one, so the receiveResult calls make that hand-off themselves, in the order delete, then
 * edit, then list.
 */
package com.belrivik.myearthlink.presentation.profile

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.profile.ui.DeleteEmailProfileActivity
import com.belrivik.myearthlink.presentation.profile.ui.EditProfileActivity
import com.belrivik.myearthlink.presentation.profile.ui.EmailProfileListActivity
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmailProfilesTest : AppTest() {
    /**
     * Renders each adapter position with a fresh view and joins its name and address as "name
     * <email>", so rows can be compared as plain strings.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { i ->
        val row = list.adapter.getView(i, null, list)
        row.findViewById<TextView>(R.id.ma_profile_name).text.toString() + " <" + row.findViewById<TextView>(R.id.ma_profile_email).text + ">"
    }

    @Test
    fun listsTheAccountsMailboxesAndDeletesOneThenReloads() {
        // Runs before the main screen starts, so the preferences are already set when its start-up
        // dialogs are decided.
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        val settings = SettingsScreen.open(main)
        val profiles = Robolectric.buildActivity(EmailProfileListActivity::class.java, SettingsScreen.tap(settings, "Email Profiles")).setup().get()

        // The account's two mailboxes, the primary first.
        val list = profiles.findViewById<ListView>(R.id.profileListView)
        // The mailboxes arrive asynchronously, so the adapter is polled until it holds two rows.
        assertTrue(StandIns.waitFor { list.adapter.count == 2 })
        assertEquals(listOf("Paula Plain <plain@example.com>", "Frank Plain <family@example.com>"), rows(list))

        // The second one, opened: its name, address and quota.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // The item click starts the edit screen for a result; the intent is kept because the list
        // later receives that result against it.
        val toEdit = shadowOf(profiles).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, toEdit).setup().get()
        fun text(id: Int) = edit.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Frank Plain", "family@example.com", "Mail space: 25"),
            listOf(text(R.id.profileName), text(R.id.profileEmail), text(R.id.profileMailSpace)))

        // Delete (offered, as this isn't the signed-in profile), confirmed on the delete screen;
        // its OK hands the result back down to the list.
        assertTrue(edit.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_delete_profile).isVisible)
        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_delete_profile))
        val toDelete = shadowOf(edit).nextStartedActivityForResult.intent
        val delete = Robolectric.buildActivity(DeleteEmailProfileActivity::class.java, toDelete).setup().get()
        delete.findViewById<Button>(R.id.delete_profile_button).performClick()
        // The deletion request completes off the main thread, so the test polls until the app
        // dialog's text appears.
        assertTrue(StandIns.waitFor { AppDialogs.message()?.startsWith("The email profile family@example.com has been deleted.") == true })
        AppDialogs.press(R.id.positive_button)
        // Pressing the dialog's positive button finishes the delete screen, which sets the result
        // code handed back next.
        assertTrue(delete.isFinishing)
        // Only the result code is passed, with no data; receiving it makes the edit screen finish
        // as well.
        shadowOf(edit).receiveResult(toDelete, shadowOf(delete).resultCode, null)
        assertTrue(edit.isFinishing)
        // The list receives the edit screen's result against the intent it started; the next check
        // then polls until the reloaded list shows a single row.
        shadowOf(profiles).receiveResult(toEdit, shadowOf(edit).resultCode, null)

        // The list, loaded again from the server, has only the primary left.
        assertTrue(StandIns.waitFor { rows(list) == listOf("Paula Plain <plain@example.com>") })
    }
}
