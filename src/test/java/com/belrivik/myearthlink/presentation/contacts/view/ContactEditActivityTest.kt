/*
 * Walks a new contact through the edit screen. Every kind of field is filled, a bad email blocks
 * the first save, a photo goes through gallery and crop, and groups are picked, one of them made
 * in the picker. The saved contact is read back from the server field by field and looked up in
 * the cache. Three more editors open Sam directly by intent. They check that a discarded edit
 * leaves the cached object alone, that a saved nickname reaches both server and cache, and that an
 * address handed in from mail is saved.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.ContactsScreens
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** ContactEditActivity for a contact (EditType 0). */
@RunWith(RobolectricTestRunner::class)
class ContactEditActivityTest : AppTest() {
    /**
     * A short settle after each setText lets the screen react to the new text before the next
     * step.
     */
    private fun type(field: EditText, text: String) { field.setText(text); Tabs.settle(100) }

    /** Adds a row with [button] and types [text] into its field; the row. */
    private fun addRow(edit: Activity, button: Int, container: Int, text: String, field: Int = R.id.text): View {
        edit.findViewById<View>(button).performClick()
        val rows = edit.findViewById<LinearLayout>(container)
        // The add button appends its row at the end of the container, so the new row is the last
        // child.
        val row = rows.getChildAt(rows.childCount - 1)
        type(row.findViewById(field), text)
        return row
    }

    private fun select(spinner: Spinner, item: String) {
        // Selects by the item's text; first() throws if the spinner has no such item.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        Tabs.settle(200)
    }

    @Test
    fun createsWithEveryKindOfFieldPhotoAndGroupsThenEditsAndDiscards() {
        // Granted before any screen starts, since the photo step below has the app read a picked
        // file from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = ContactsScreens.signInToContactsTab()
        val list = ContactsScreens.openList(main, R.id.contactsGroup)
        shadowOf(list).clickMenuItem(R.id.new_contact)
        val edit = ContactsScreens.startNext(list).get() as ContactEditActivity

        select(edit.findViewById(R.id.prefixSpinner), "Dr.")
        type(edit.findViewById(R.id.firstNameField), "Dana")
        type(edit.findViewById(R.id.lastNameField), "Diaz")
        type(edit.findViewById(R.id.companyField), "Acme")
        type(edit.findViewById(R.id.jobTitleField), "CTO")
        type(edit.findViewById(R.id.notesField), "Met at the fair")
        // The doubled @ makes this address invalid, so the first save fails on it.
        val email = addRow(edit, R.id.addEmailButton, R.id.emailContainer, "dana@@acme.com")
        addRow(edit, R.id.addPhoneButton, R.id.phoneContainer, "555-0199")
        addRow(edit, R.id.addURLButton, R.id.urlContainer, "https://acme.com")
        // Address rows have no R.id.text field, so the street goes into address1.
        val address = addRow(edit, R.id.addAddressButton, R.id.addressContainer, "1 Main St", R.id.address1)
        type(address.findViewById(R.id.city), "Springfield")

        // An address commons-validator refuses stops the save.
        shadowOf(edit).clickMenuItem(R.id.save_contact_or_group)
        Tabs.settle()
        // The refusal shows as a toast; this same editor is corrected below and saved later.
        assertEquals("Please make sure all email addresses are valid", ShadowToast.getTextOfLatestToast())
        type(email.findViewById(R.id.text), "dana@acme.com")
        // Work is the first type the server later reports for this address.
        select(email.findViewById(R.id.spinner), "Work")

        // A photo from the gallery, cropped.
        edit.findViewById<View>(R.id.contactPhotoWrapper).performClick()
        Tabs.settle()
        // The photo dialog's button is found by its text; single() fails unless exactly one view
        // shows it.
        val choices = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "Choose Photo", View.FIND_VIEWS_WITH_TEXT) }
        (choices.single() as Button).performClick()
        Tabs.settle()
        val gallery = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.action)
        // A real 120x120 PNG in the cache directory, so the app can open and decode the file URI
        // it gets back.
        val picture = File(edit.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Receiving the picture makes the editor start the crop step, whose request is the next
        // one queued.
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop step answers with a 100x100 bitmap in the data extra rather than with a URI.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))

        // Groups: Work from the list and a new one, Family, made in the picker.
        edit.findViewById<View>(R.id.groupMembershipButton).performClick()
        // pick starts the group picker the editor asked for, runs these steps on it, then hands
        // its result back to the editor.
        ContactsScreens.pick(edit) { picker ->
            val rows = picker.findViewById<ListView>(R.id.list_contacts)
            // The picker lists the account's two groups under letter headers.
            assertTrue(ContactsScreens.awaitNames(rows, R.id.groupName, listOf("F", "Friends", "W", "Work")))
            // Work is checked through its selector, not by tapping the row.
            ContactsScreens.row(rows, R.id.groupName, "Work").findViewById<View>(R.id.groupSelector).performClick()
            shadowOf(picker).clickMenuItem(R.id.newGroup)
            // The new group's name is typed into a popup, found as the application's latest popup
            // window.
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            popup.findViewById<EditText>(R.id.newGroupName).setText("Family")
            popup.findViewById<View>(R.id.acceptButton).performClick()
            // Done ends the picker, and its result code and intent carry the choice back.
            shadowOf(picker).clickMenuItem(R.id.done)
        }

        shadowOf(edit).clickMenuItem(R.id.save_contact_or_group)
        assertTrue(StandIns.waitFor { edit.isFinishing })
        // Save finishes the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // single() fails if the save created no Dana or more than one.
        val dana = ContactsScreens.serverContacts().single { it.firstName == "Dana" }
        // The formatted name is composed from first and last name; company, title and note each
        // arrive as a one-item list.
        assertEquals(listOf("Dr.", "Diaz", "Dana Diaz", "Acme", "CTO", "Met at the fair"),
            listOf(dana.prefix, dana.lastName, dana.formattedName, dana.organizations.single().companyName, dana.titles.single().title, dana.notes.single().note))
        // The only address is the default one, as its row shows.
        assertEquals("dana@acme.com" to listOf("WORK", "PREF"), dana.emails.single().let { it.email to it.type })
        assertEquals("555-0199", dana.telephones.single().phoneNumber)
        assertEquals("https://acme.com", dana.urls.single().url)
        assertEquals("1 Main St" to "Springfield", dana.addresses.single().let { it.streetAddress to it.city })
        // The saved photo is JPEG although the picked file was a PNG, so its type does not follow
        // the picked file.
        assertEquals("JPEG", dana.photos.single().imageType)
        // Compared as sets, so group order does not matter; Family exists only because the picker
        // created it.
        assertEquals(setOf("Family", "Work"), dana.groups.map { it.name }.toSet())
        assertTrue(dana.id in CacheManager.singleton().contactsLoadFromDB().keys)

        // Sam's edit, left without saving, leaves the cached Sam as he was.
        val cachedSam = ContactManager.singleton().getContactForId("c-1003")!!.obj!!
        // Opened straight from an intent with the list as context; EditType 0 and EditId c-1003
        // load Sam.
        val discarded = ContactsScreens.start(Intent(list, ContactEditActivity::class.java).putExtra("EditType", 0).putExtra("EditId", "c-1003")).get() as ContactEditActivity
        // A longer settle lets the editor fill Sam's rows before the test reaches into them.
        Tabs.settle(1500)
        // Removing Sam's first email row is the unsaved change that makes Back ask for
        // confirmation.
        discarded.findViewById<LinearLayout>(R.id.emailContainer).getChildAt(0).findViewById<View>(R.id.removeButton).performClick()
        discarded.onBackPressedDispatcher.onBackPressed()
        assertEquals("You have unsaved changes. Are you sure you want to exit?", AppDialogs.message())
        AppDialogs.press(R.id.positive_button)
        assertTrue(discarded.isFinishing)
        // The cached email's delete flag is still false, so the removal stayed out of the cache.
        assertFalse(cachedSam.emails.single().delete)

        // Saved, an edit goes to the server with PUT and then into the cache.
        val saved = ContactsScreens.start(Intent(list, ContactEditActivity::class.java).putExtra("EditType", 0).putExtra("EditId", "c-1003")).get() as ContactEditActivity
        Tabs.settle(1500)
        // Only the nickname changes, so the checks below show what saving an existing contact
        // sends.
        type(saved.findViewById(R.id.nickNameField), "Sammy")
        shadowOf(saved).clickMenuItem(R.id.save_contact_or_group)
        assertTrue(StandIns.waitFor { saved.isFinishing })
        assertEquals("Sammy", ContactsScreens.serverContacts().single { it.id == "c-1003" }.nickname)
        assertEquals("Sammy", CacheManager.singleton().contactsLoadFromDB()["c-1003"]!!.obj!!.nickname)

        // An address handed in from mail is added as a row that Save sends.
        val added = ContactsScreens.start(Intent(list, ContactEditActivity::class.java).putExtra("EditType", 0)
            .putExtra("EditId", "c-1003").putExtra(ContactEditActivity.EXTRA_EMAIL_ID, "sam@work.example.com")).get() as ContactEditActivity
        Tabs.settle(1500)
        // Save is already enabled before any typing, with the handed-in address as the only
        // change.
        assertTrue(shadowOf(added).optionsMenu.findItem(R.id.save_contact_or_group).isEnabled)
        shadowOf(added).clickMenuItem(R.id.save_contact_or_group)
        assertTrue(StandIns.waitFor { added.isFinishing })
        // The added address follows Sam's existing one.
        assertEquals(listOf("sms@example.com", "sam@work.example.com"), ContactsScreens.serverContacts().single { it.id == "c-1003" }.emails.map { it.email })
    }
}
