/*
 * Checks the sync-contacts setting through its whole cycle. While the setting has never been
 * written, it reads as off. Turning the switch on shows a disclaimer, and only after acceptance
 * are the server's contacts fetched into ContactManager and the database cache. Turning it off and
 * answering the confirmation empties the cached contacts and groups. The flip helper imitates a
 * user press and then settles. At the end, reflection on DialogFragmentReceiver's static listener
 * map checks that the main screen's entries survive the settings activity's destruction.
 */
package com.belrivik.myearthlink.presentation.syncEarthLinkContacts

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.view.ContactsFragment
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import com.belrivik.myearthlink.presentation.syncEarthLinkContacts.ui.SyncElnkContactsActivity
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncElnkContactsActivityTest : AppTest() {
    /**
     * Marks the switch pressed during the click, as a real touch would, and releases it
     * afterwards. settle then lets the resulting dialog show before the caller reads it.
     */
    private fun flip(switch: SwitchCompat) {
        switch.isPressed = true
        switch.performClick()
        switch.isPressed = false
        Tabs.settle()
    }

    @Test
    fun turnedOnFetchesTheServersContactsTurnedOffClearsThem() {
        // The first-run question was skipped, so the setting has never been written. The tab
        // shows the server's contacts, and every reader of the setting takes the same default
        // (off): the contact list offers no new contact.
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        Tabs.open(main, "Contacts")
        val tab = Tabs.fragment<ContactsFragment>(main).requireView()
        // Waits until the tab shows the server's count, so the list is not read before the fetch
        // ends.
        assertTrue(StandIns.waitFor { tab.findViewById<TextView>(R.id.contactsCount).text == "3" })
        val contacts = ContactsScreens.openList(main, R.id.contactsGroup)
        Tabs.settle()
        // The new-contact action stays disabled while sync reads as off.
        assertFalse(contacts.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.new_contact).isEnabled)
        // Finishes the list screen so settings is opened from the main screen.
        contacts.finish()

        // Turned on, the server's contacts come in, with those added since in webmail.
        val carol = ContactsScreens.addOnServer(Contact(firstName = "Carol", lastName = "Cole", formattedName = "Carol Cole"))
        val settings = SettingsScreen.open(main)
        // tap returns the intent the setting row starts (asserted non-null here). The controller
        // is kept so the activity's lifecycle can be driven at the end.
        val controller = ContactsScreens.start(SettingsScreen.tap(settings, "Sync EarthLink Contacts")!!)
        val sync = controller.get() as SyncElnkContactsActivity
        val switch = sync.findViewById<SwitchCompat>(R.id.syncContactsDisplaySwitch)
        assertFalse(switch.isChecked)

        // The first flip turns the switch on, which shows the disclaimer instead of enabling sync
        // at once.
        flip(switch)
        assertEquals(sync.getString(R.string.contact_sync_disclaimer), AppDialogs.message())
        // Until the disclaimer is accepted, sync stays off.
        assertFalse(PrefsManager.getShouldSyncElinkContacts(false))
        // Accepting starts the fetch; the wait polls until Carol can be found by id.
        AppDialogs.press(R.id.positive_button)
        assertTrue(StandIns.waitFor { ContactManager.singleton().getContactForId(carol.id)?.name == "Carol Cole" })
        // Carol must also reach the database cache, not only the in-memory manager.
        assertTrue(carol.id in CacheManager.singleton().contactsLoadFromDB().keys)

        // Turned off, the server's contacts and groups leave the device.
        flip(switch)
        // Turning off asks first; only the message's opening is compared.
        assertTrue(AppDialogs.message()!!.startsWith("Are you sure?"))
        // The negative button leaves the switch off and the data cleared, as the following lines
        // check.
        AppDialogs.press(R.id.negative_button)
        assertFalse(switch.isChecked)
        assertTrue(CacheManager.singleton().contactsLoadFromDB().isEmpty())
        assertTrue(CacheManager.singleton().groupsLoadFromDB().isEmpty())
        assertEquals(null, ContactManager.singleton().getContactForId("c-1001"))

        // Leaving the setting keeps the main screen's answers to its first-run questions.
        controller.pause().stop().destroy()
        @Suppress("UNCHECKED_CAST")
        val listeners = DialogFragmentReceiver::class.java.getDeclaredField("sListenerMap").apply { isAccessible = true }.get(null) as Map<String, *>
        assertTrue(listeners.keys.containsAll(listOf("syncElnk", "confirmSyncElnk")))
    }
}
