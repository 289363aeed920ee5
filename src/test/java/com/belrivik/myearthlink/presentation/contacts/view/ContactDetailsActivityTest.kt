/*
 * Checks a server contact's details screen from end to end. After sign-in caches three contacts,
 * the test changes Sam on the server, opens him from the list and expects the screen to show and
 * cache the newer copy. It then follows each action icon, the edit menu item and the delete item.
 * The confirmed delete must remove Sam from both the server and the cache.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Telephone
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Url
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactDetailsActivityTest : AppTest() {
    /** Taps the action icon next to the row that shows [data]; the intent it sent. */
    private fun tapIcon(details: ContactDetailsActivity, data: String): Intent {
        val root = details.findViewById<View>(android.R.id.content)
        // findViewsWithText matches any view whose text contains data, ignoring case, so single()
        // fails when the text appears twice or inside a longer value.
        val icons = ArrayList<View>().also { root.findViewsWithText(it, data, View.FIND_VIEWS_WITH_TEXT) }
        (icons.single().parent as View).findViewById<ImageButton>(R.id.icon).performClick()
        // The intent is taken off the activity's queue of started activities, so each call sees
        // what its own tap launched.
        return shadowOf(details).nextStartedActivity
    }

    @Test
    fun showsTheContactRefreshedFromTheServerWithItsActionsEditAndDelete() {
        val main = ContactsScreens.signInToContactsTab()
        // Webmail has since given Sam a phone and a home page, which the cached copy lacks.
        val sam = ContactsScreens.serverContacts().single { it.id == "c-1003" }
        // The change happens after sign-in has cached Sam, so the cache holds the older copy until
        // the details screen reloads him.
        sam.telephones.add(Telephone(phoneNumber = "555-0103", type = mutableListOf("work")))
        sam.urls.add(Url(url = "https://sam.example.com", type = mutableListOf("home")))
        ContactsScreens.updateOnServer(sam)

        val list = ContactsScreens.openList(main, R.id.contactsGroup)
        val rows = list.findViewById<ListView>(R.id.list_contacts)
        // Letter headers sit between the names, one for each first letter.
        assertTrue(ContactsScreens.awaitNames(rows, R.id.contactName, listOf("A", "Alice Anders", "B", "Bob Baker", "S", "Sam Sms")))
        ContactsScreens.row(rows, R.id.contactName, "Sam Sms").performClick()
        val details = ContactsScreens.startNext(list).get() as ContactDetailsActivity
        val content = details.findViewById<View>(android.R.id.content)
        assertTrue(StandIns.waitFor { "https://sam.example.com" in ContactsScreens.texts(content) })
        assertTrue(ContactsScreens.texts(content).containsAll(listOf("Sam Sms", "Name", "Home", "sms@example.com", "Work", "555-0103")))
        // Opening the details also writes the server's copy into the cache, where the new home
        // page is Sam's only URL.
        assertEquals("https://sam.example.com", CacheManager.singleton().contactsLoadFromDB()["c-1003"]!!.obj!!.urls.single().url)

        val mail = tapIcon(details, "sms@example.com")
        assertEquals(ComposeActivity::class.java.name, mail.component!!.className)
        // The compose screen receives the address as an ABPickerItem whose extra is the address
        // itself.
        assertEquals("sms@example.com", (mail.getSerializableExtra("contact_data") as ABPickerItem).extra)
        val link = tapIcon(details, "https://sam.example.com")
        assertEquals(Intent.ACTION_VIEW to "https://sam.example.com", link.action to link.dataString)
        val dial = tapIcon(details, "555-0103")
        // Phone numbers open with ACTION_VIEW on a tel: URI, the same action the web link uses.
        assertEquals(Intent.ACTION_VIEW to "tel:555-0103", dial.action to dial.dataString)

        shadowOf(details).clickMenuItem(R.id.edit_contact)
        val edit = shadowOf(details).nextStartedActivityForResult
        assertEquals(ContactEditActivity::class.java.name, edit.intent.component!!.className)
        // EditType 0 opens the editor for a contact, and EditId names which one.
        assertEquals(0 to "c-1003", edit.intent.getIntExtra("EditType", -1) to edit.intent.getStringExtra("EditId"))

        shadowOf(details).clickMenuItem(R.id.delete_contact_or_group)
        assertEquals("Are you sure you want to delete this contact?", AppDialogs.message())
        AppDialogs.press(R.id.positive_button)
        // The activity closes after the confirmed delete; the checks below then read the server
        // and the cache afresh.
        assertTrue(StandIns.waitFor { details.isFinishing })
        assertTrue(ContactsScreens.serverContacts().none { it.id == "c-1003" })
        assertFalse("c-1003" in CacheManager.singleton().contactsLoadFromDB().keys)
    }
}
