/*
 * Checks that a contact from the phone's address book joins the server's three in the contacts
 * list, under its own letter. Its details screen must show its email exactly once and show its
 * phone number.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.Manifest
import android.view.View
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.DeviceContacts
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The phone's own contacts (ContactManager.DeviceContactsLoader, ContactWrapper.loadDetails). */
@RunWith(RobolectricTestRunner::class)
class DeviceContactsTest : AppTest() {
    @Test
    fun phoneContactsShowBesideTheServersOnesAndOpenWithEachEmailOnce() {
        // Installed before sign-in, so the provider is in place before any screen starts.
        DeviceContacts.install(listOf(DeviceContacts.Person("Dora", "Dean", "dora@phone.example", "555-0140")))
        // READ_CONTACTS is granted before the screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val main = ContactsScreens.signInToContactsTab()
        val list = ContactsScreens.openList(main, R.id.contactsGroup)
        val rows = list.findViewById<ListView>(R.id.list_contacts)
        // Dora Dean sorts in among the server's contacts, with a D header of her own.
        assertTrue(ContactsScreens.awaitNames(rows, R.id.contactName, listOf("A", "Alice Anders", "B", "Bob Baker", "D", "Dora Dean", "S", "Sam Sms")))
        assertEquals(listOf("A", "B", "D", "S"), ContactsScreens.texts(list.findViewById(R.id.side_index)))

        ContactsScreens.row(rows, R.id.contactName, "Dora Dean").performClick()
        val details = ContactsScreens.startNext(list).get() as ContactDetailsActivity
        Tabs.settle()
        val shown = ContactsScreens.texts(details.findViewById<View>(android.R.id.content))
        // The address is counted rather than only looked for, so it fails if it is listed twice.
        assertEquals(1, shown.count { it == "dora@phone.example" })
        assertTrue("555-0140" in shown)
    }
}
