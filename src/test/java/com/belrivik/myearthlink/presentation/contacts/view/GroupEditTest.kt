/*
 * Drives the group editor through the UI, first creating a group and then renaming another. The
 * new group starts from the list's "new" menu item. Its members come from the contact picker,
 * whose block runs against the picker activity until "done" hands the choice back. Saving is
 * asynchronous, so each save is followed by a poll for the screen finishing. Only then are the
 * server's groups and the cached groups compared.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ContactEditActivity for a group (EditType 1). */
@RunWith(RobolectricTestRunner::class)
class GroupEditTest : AppTest() {
    @Test
    fun createsAGroupWithMembersChosenInTheListThenRenamesIt() {
        val main = ContactsScreens.signInToContactsTab()
        val list = ContactsScreens.openList(main, R.id.groupsGroup)
        // On the Groups list, the new-item menu opens ContactEditActivity for a new group.
        shadowOf(list).clickMenuItem(R.id.new_contact)
        val edit = ContactsScreens.startNext(list).get() as ContactEditActivity
        edit.findViewById<EditText>(R.id.groupNameField).setText("Family")
        edit.findViewById<View>(R.id.addContactsButton).performClick()
        // The block runs on the picker screen; pressing done inside it returns the selection to
        // the editor.
        ContactsScreens.pick(edit) { picker ->
            val rows = picker.findViewById<ListView>(R.id.list_contacts)
            assertTrue(ContactsScreens.awaitNames(rows, R.id.contactName, listOf("A", "Alice Anders", "B", "Bob Baker", "S", "Sam Sms")))
            for (name in listOf("Sam Sms", "Alice Anders")) {
                ContactsScreens.row(rows, R.id.contactName, name).findViewById<View>(R.id.contactSelector).performClick()
            }
            shadowOf(picker).clickMenuItem(R.id.done)
        }
        assertEquals(listOf("Alice Anders", "Sam Sms"), ContactsScreens.texts(edit.findViewById(R.id.contactsContainer)))

        shadowOf(edit).clickMenuItem(R.id.save_contact_or_group)
        assertTrue(StandIns.waitFor { edit.isFinishing })
        // single fails the test if the save produced no "Family" group or more than one.
        val family = ContactsScreens.serverGroups().single { it.name == "Family" }
        assertEquals(setOf("c-1001", "c-1003"), family.contactIds.toSet())
        // The cached copy of the new group, keyed by the id the server gave it, must hold the same
        // members as the server.
        assertEquals(family.contactIds.toSet(), CacheManager.singleton().groupsLoadFromDB()[family.groupId]!!.obj!!.contactIds.toSet())

        // An existing group, as its details screen opens it for editing, is saved with PUT.
        val work = ContactsScreens.start(Intent(list, ContactEditActivity::class.java).putExtra("EditType", 1).putExtra("EditId", "g-2")).get() as ContactEditActivity
        // Lets the existing group's members load into the editor before they are read.
        Tabs.settle()
        assertEquals(listOf("Bob Baker"), ContactsScreens.texts(work.findViewById(R.id.contactsContainer)))
        work.findViewById<EditText>(R.id.groupNameField).setText("Colleagues")
        shadowOf(work).clickMenuItem(R.id.save_contact_or_group)
        assertTrue(StandIns.waitFor { work.isFinishing })
        // The inner assertEquals checks the new name; the let then yields the member ids, which
        // must still be only c-1002 after a rename.
        assertEquals(listOf("c-1002"), ContactsScreens.serverGroups().single { it.groupId == "g-2" }.let { assertEquals("Colleagues", it.name); it.contactIds })
        assertEquals("Colleagues", CacheManager.singleton().groupsLoadFromDB()["g-2"]!!.obj!!.name)
    }
}
