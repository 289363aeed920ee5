/*
 * Drives a group's details screen through the UI under Robolectric, from sign-in to deletion. The
 * test opens the Groups list, waits for its rows, taps "Friends" and builds the details activity
 * from the intent the list started. It then checks the members, the compose intent, the edit
 * intent and the confirmed delete, in that order. Deletion comes last because it finishes the
 * screen and removes g-1 from both the server and the local cache.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.view.View
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ContactDetailsActivity for a group (DetailType 1). */
@RunWith(RobolectricTestRunner::class)
class GroupDetailsTest : AppTest() {
    @Test
    fun showsTheMembersComposesToTheGroupEditsAndDeletesIt() {
        val main = ContactsScreens.signInToContactsTab()
        val list = ContactsScreens.openList(main, R.id.groupsGroup)
        val rows = list.findViewById<ListView>(R.id.list_contacts)
        // The expected rows mix single letters with group names in this exact order; awaitNames
        // polls because the list fills in asynchronously after sign-in.
        assertTrue(ContactsScreens.awaitNames(rows, R.id.groupName, listOf("F", "Friends", "W", "Work")))
        ContactsScreens.row(rows, R.id.groupName, "Friends").performClick()
        // startNext builds the activity from the intent the list fired on the click, so the
        // details screen gets the group's extras.
        val details = ContactsScreens.startNext(list).get() as ContactDetailsActivity
        assertEquals(listOf("Alice Anders", "Bob Baker"), ContactsScreens.texts(details.findViewById(R.id.membersContainer)))

        details.findViewById<View>(R.id.composeEmailButton).performClick()
        val compose = shadowOf(details).nextStartedActivity
        assertEquals(ComposeActivity::class.java.name, compose.component!!.className)
        val to = compose.getSerializableExtra("contact_data") as ABPickerItem
        // Type 2 is the group form of a recipient (RecipientPickerTest sees 1 for single
        // addresses), and originalItemId carries the group id.
        assertEquals(listOf(2, "Friends", "g-1"), listOf(to.type, to.name, to.originalItemId))

        shadowOf(details).clickMenuItem(R.id.edit_group)
        // Editing is started for a result, so its intent is read from nextStartedActivityForResult
        // rather than nextStartedActivity.
        val edit = shadowOf(details).nextStartedActivityForResult.intent
        assertEquals(ContactEditActivity::class.java.name, edit.component!!.className)
        // EditType 1 selects group editing, and EditId names the group to load.
        assertEquals(1 to "g-1", edit.getIntExtra("EditType", -1) to edit.getStringExtra("EditId"))

        shadowOf(details).clickMenuItem(R.id.delete_contact_or_group)
        assertEquals("Are you sure you want to delete this group?", AppDialogs.message())
        AppDialogs.press(R.id.positive_button)
        // The delete runs off the main thread, so the test polls until the screen finishes before
        // reading the server.
        assertTrue(StandIns.waitFor { details.isFinishing })
        assertEquals(listOf("Work"), ContactsScreens.serverGroups().map { it.name })
        // The group must be gone from the local database as well, not only from the server's list.
        assertFalse("g-1" in CacheManager.singleton().groupsLoadFromDB().keys)
    }
}
