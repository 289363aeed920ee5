/*
 * Drives the contacts list after sign-in. It checks the A-to-Z rows and the side index, a search,
 * deleting Sam with a left swipe and his trash button, and composing to two checked rows. Sam is
 * deleted before the compose step, so only Alice and Bob are left to check. Then the group tile's
 * list deletes the Work group the same way.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.widget.EditText
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactListActivityTest : AppTest() {
    @Test
    fun listsAToZWithIndexSearchesSwipesToDeleteAndComposesToCheckedRows() {
        val main = ContactsScreens.signInToContactsTab()
        val contacts = ContactsScreens.openList(main, R.id.contactsGroup)
        val list = contacts.findViewById<ListView>(R.id.list_contacts)
        // Re-reads the visible rows on each call, so it reflects the list after every change.
        val names = { ContactsScreens.listNames(list, R.id.contactName) }
        assertTrue(ContactsScreens.awaitNames(list, R.id.contactName, listOf("A", "Alice Anders", "B", "Bob Baker", "S", "Sam Sms")))
        // The side index has one letter for each header, in the same order.
        assertEquals(listOf("A", "B", "S"), ContactsScreens.texts(contacts.findViewById(R.id.side_index)))

        val search = contacts.findViewById<EditText>(R.id.contactSearch)
        // The lowercase query matches Baker, and the filtered list drops its letter headers.
        search.setText("bak")
        Tabs.settle()
        assertEquals(listOf("Bob Baker"), names())
        // Clearing the search brings every row back, so Sam can be found for the swipe.
        search.setText("")
        Tabs.settle()

        // Swiping a row brings in its trash button, which deletes the contact on the server.
        val sam = ContactsScreens.row(list, R.id.contactName, "Sam Sms")
        ContactsScreens.swipeLeft(sam)
        // A negative offset means the row slid left and uncovered its trash button.
        assertTrue((sam as ru.rambler.libs.swipe_layout.SwipeLayout).offset < 0)
        sam.findViewById<android.view.View>(R.id.trash).performClick()
        // Waits on the server first, then lets the list redraw between checks until Sam's row is
        // gone.
        assertTrue(StandIns.waitFor { ContactsScreens.serverContacts().none { it.id == "c-1003" } })
        assertTrue(StandIns.waitFor { Tabs.settle(100); "Sam Sms" !in names() })
        assertFalse("c-1003" in CacheManager.singleton().contactsLoadFromDB().keys)

        // Checked rows go to a new message.
        for (name in listOf("Alice Anders", "Bob Baker")) {
            ContactsScreens.row(list, R.id.contactName, name).findViewById<android.view.View>(R.id.contactSelector).performClick()
        }
        shadowOf(contacts).clickMenuItem(R.id.compose_email)
        val compose = shadowOf(contacts).nextStartedActivity
        assertEquals(ComposeActivity::class.java.name, compose.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val to = compose.getSerializableExtra("contact_data") as ArrayList<ABPickerItem>
        // Each checked row becomes one ABPickerItem whose extra is that contact's address, in list
        // order.
        assertEquals(listOf("alice@friends.example", "bob@work.example"), to.map { it.extra })

        // The group list deletes by the same swipe.
        contacts.finish()
        val groupList = ContactsScreens.openList(main, R.id.groupsGroup).findViewById<ListView>(R.id.list_contacts)
        assertTrue(ContactsScreens.awaitNames(groupList, R.id.groupName, listOf("F", "Friends", "W", "Work")))
        val work = ContactsScreens.row(groupList, R.id.groupName, "Work")
        ContactsScreens.swipeLeft(work)
        work.findViewById<android.view.View>(R.id.trash).performClick()
        // Only Friends is left on the server once the swipe delete has gone through.
        assertTrue(StandIns.waitFor { ContactsScreens.serverGroups().map { it.name } == listOf("Friends") })
    }
}
