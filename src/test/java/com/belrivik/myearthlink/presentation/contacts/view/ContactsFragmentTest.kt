/*
 * Checks the Contacts tab's counters against the server's three contacts and two groups. It also
 * checks that the same ids land in the cache and the contact manager. Finally, a pull on the tab
 * must fetch a contact added on the server afterwards.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest : AppTest() {
    @Test
    fun countsTheServersContactsAndGroupsCachesThemAndRefreshesOnPull() {
        // Started and signed in step by step, without the returning-user and sync settings that
        // ContactsScreens.signInToContactsTab applies.
        val activity = Tabs.startMain()
        SignIn.asPlainUser(activity)
        Tabs.open(activity, "Contacts")
        val view = Tabs.fragment<ContactsFragment>(activity).requireView()
        val contacts = view.findViewById<TextView>(R.id.contactsCount)
        val groups = view.findViewById<TextView>(R.id.groupsCount)
        assertTrue(StandIns.waitFor { contacts.text == "3" && groups.text == "2" })
        // The cache keys are the server's contact and group ids.
        assertEquals(setOf("c-1001", "c-1002", "c-1003"), CacheManager.singleton().contactsLoadFromDB().keys)
        assertEquals(setOf("g-1", "g-2"), CacheManager.singleton().groupsLoadFromDB().keys)
        assertEquals("Alice Anders", ContactManager.singleton().getContactForId("c-1001")?.name)

        // A contact added elsewhere, such as in webmail, comes in with a pull on the tab.
        val carol = ContactsScreens.addOnServer(Contact(firstName = "Carol", lastName = "Cole", formattedName = "Carol Cole"))
        // The pull is made on the progressSpinner view group that holds the counters.
        ContactsScreens.pullToRefresh(view.findViewById(R.id.progressSpinner))
        assertTrue(StandIns.waitFor { contacts.text == "4" })
        assertTrue(carol.id in CacheManager.singleton().contactsLoadFromDB().keys)
        // The contact manager is polled until it returns Carol by the id the server gave her.
        assertTrue(StandIns.waitFor { ContactManager.singleton().getContactForId(carol.id)?.name == "Carol Cole" })
    }
}
