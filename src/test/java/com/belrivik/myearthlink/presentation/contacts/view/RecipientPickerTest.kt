/*
 * Checks that ContactListActivity, opened from the compose screen as a recipient picker, puts
 * ticked contacts and groups into the To field. Alice is ticked on the plain contacts list before
 * composing, so she arrives pre-filled. Bob and the "Friends" group are added later through the
 * picker. The final assertions read the recipients' extra text and type back from the completion
 * view.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.view.View
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.ui.ContactsCompletionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ContactListActivity as compose's recipient picker (list_type 4). */
@RunWith(RobolectricTestRunner::class)
class RecipientPickerTest : AppTest() {
    @Test
    fun checkedEmailsAndGroupsGoIntoTheToField() {
        val main = ContactsScreens.signInToContactsTab()
        val contacts = ContactsScreens.openList(main, R.id.contactsGroup)
        val list = contacts.findViewById<ListView>(R.id.list_contacts)
        assertTrue(ContactsScreens.awaitNames(list, R.id.contactName, listOf("A", "Alice Anders", "B", "Bob Baker", "S", "Sam Sms")))
        // Ticking Alice before choosing compose makes her the compose screen's first recipient.
        ContactsScreens.row(list, R.id.contactName, "Alice Anders").findViewById<View>(R.id.contactSelector).performClick()
        shadowOf(contacts).clickMenuItem(R.id.compose_email)
        val compose = ContactsScreens.startNext(contacts).get()

        compose.findViewById<View>(R.id.buttonToContacts).performClick()
        ContactsScreens.pick(compose) { picker ->
            assertEquals(4, picker.intent.getIntExtra("list_type", -1))
            val rows = picker.findViewById<ListView>(R.id.list_contacts)
            // The picker lists contacts and groups together and loads them asynchronously. Each
            // poll first settles the UI for 100 ms, and containsAll tolerates the other rows.
            assertTrue(StandIns.waitFor { Tabs.settle(100); ContactsScreens.listNames(rows, R.id.contactName).containsAll(listOf("Bob Baker", "Friends")) })
            for (name in listOf("Bob Baker", "Friends")) {
                ContactsScreens.row(rows, R.id.contactName, name).findViewById<View>(R.id.contactSelector).performClick()
            }
            shadowOf(picker).clickMenuItem(R.id.done)
        }
        val to = compose.findViewById<ContactsCompletionView>(R.id.editTo).objects.map { it as ABPickerItem }
        // Order follows the To field: the pre-filled Alice, then the picked items. The group's
        // extra is a member count ("2 contacts") rather than an address.
        assertEquals(listOf("alice@friends.example", "bob@work.example", "2 contacts"), to.map { it.extra })
        // Type 1 is a single address and type 2 is a group.
        assertEquals(listOf(1, 1, 2), to.map { it.type })
    }
}
