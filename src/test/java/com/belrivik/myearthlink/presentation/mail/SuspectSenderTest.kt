/*
 * Puts a probe in Suspect Email, then uses the move-and-add-contact action on it and checks that
 * the server moved it to the Inbox, that its sender became the only server contact, and that a
 * confirmation was shown. The probe is deleted from both folders in the finally block.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.mail.MailActs.subjects
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuspectSenderTest : AppTest() {
    private val suspect = "EarthLink Services.spamBlocker.Suspect Email"
    private val probe = "Suspect sender probe"

    @Test
    fun aSuspectMessageGoesToTheInboxAndItsSenderIntoTheContacts() {
        MailStandIn.append(suspect, probe, "From someone the user knows.")
        try {
            val activity = MailActs.start()
            MailScreen.openFolder(activity, "Suspect Email")
            assertTrue(StandIns.waitFor { MailScreen.row(probe) != null })
            MailScreen.check(activity, probe)
            // This action asks no question before moving the message and saving the contact.
            MailScreen.menu(activity, R.id.action_move_and_add_contact)

            // The server folders and the shown Suspect Email list are checked in the same poll.
            assertTrue(StandIns.waitFor { probe in subjects("INBOX") && probe !in subjects(suspect) && MailScreen.row(probe) == null })
            assertTrue(StandIns.waitFor { ContactsScreens.serverContacts().isNotEmpty() })
            // single() requires exactly one server contact, so a duplicate save fails here.
            val contact = ContactsScreens.serverContacts().single()
            assertEquals(listOf("test@stand-in.example"), contact.emails.map { it.email })
            // The first and last names are taken from the sender of the seeded message.
            assertEquals("Stand-in" to "Test", contact.firstName to contact.lastName)
            assertTrue(StandIns.waitFor { AppDialogs.message() == "Contact saved successfully" })
        } finally {
            MailStandIn.delete("INBOX", probe)
            MailStandIn.delete(suspect, probe)
        }
    }
}
