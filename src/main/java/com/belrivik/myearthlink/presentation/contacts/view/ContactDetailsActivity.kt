/*
 * Shows the details of one contact or one group, picked by the id and type in the launching Intent
 * and read from ContactManager's cache. displayData draws the cached copy first. For items whose
 * isEarthLink is true, it also starts one fetch through ContactViewModel, and the observers from
 * setupObservers re-read the cache and redraw when that fetch succeeds. Contact sections are built
 * as paired label and data rows, and the icon taps on those rows go through onClick to compose
 * mail, view a URL or view a tel: URI. Delete asks for confirmation in a dialog whose result comes
 * back through a DialogFragmentReceiver listener, which is registered in onCreate and removed in
 * onDestroy. isLoadingFurtherData hides the edit and delete menu items while a fetch is in flight.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asLiveData
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ContactDetailsActivityBinding
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.AutoResizeTextView
import com.belrivik.myearthlink.ui.ELRoundedImageView
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ABSyncException
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.StringUtil
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import org.apache.commons.validator.routines.EmailValidator
import org.apache.commons.validator.routines.UrlValidator
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable
import java.util.Locale

/**
 * Implements View.OnClickListener so that the group compose button and every row icon can share
 * onClick, which tells them apart by the tag stored on each button.
 */
class ContactDetailsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before any other method touches a view, so all later accesses assume it
     * is initialized.
     */
    private lateinit var binding: ContactDetailsActivityBinding

    /**
     * The cached wrapper on screen, or null until a lookup succeeds. Its obj is a Contact for
     * contact details, and for group details the wrapper itself is cast to GroupWrapper.
     */
    private var mDetailsItem: ABWrapperBase<*>? = null
    /**
     * Taken from the DETAIL_ID extra and may be null. Lookups, the fetch and the delete all key on
     * it.
     */
    private var mDetailId: String? = null
    /**
     * Every branch compares against DETAIL_TYPE_CONTACT only, so any other value, not just
     * DETAIL_TYPE_GROUP, takes the group paths.
     */
    private var mDetailType = DETAIL_TYPE_CONTACT
    /**
     * Limits the auto-fetch to one per activity instance, so the redraw after an edit
     * (onActivityResult, then displayData) only re-renders from the cache.
     */
    private var hasFetchedDetails = false
    /**
     * Set just before a fetch starts and cleared by either observer on Success or Error. While it
     * is true, onPrepareOptionsMenu hides edit and delete.
     */
    private var isLoadingFurtherData = false

    /**
     * Resolved lazily through Koin on first access, which happens in setupObservers.
     */
    private val contactViewModel: ContactViewModel by viewModel()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The portrait lock depends on a boolean resource, so it can differ by device
        // configuration.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ContactDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to contact mode.
        mDetailType = intent.getIntExtra(DETAIL_TYPE, DETAIL_TYPE_CONTACT)
        mDetailId = intent.getStringExtra(DETAIL_ID)

        // The indicator is not user-operable here; it is shown and hidden only through
        // isRefreshing in this class.
        binding.busyIndicator.isEnabled = false

        // Logs an analytics event whose name depends on the detail type.
        ApplicationFirebaseEventQueue.event(
            if (mDetailType == DETAIL_TYPE_CONTACT) "Contacts_Detail" else "Contacts_Group_Detail",
            1
        )

        setupDialogListeners()
        setupObservers()
        displayData()
    }

    private fun setupObservers() {
        // The Success payload is not used. The wrapper is looked up again by mDetailId, so the new
        // data must already be in ContactManager by the time Success arrives. Error keeps the
        // cached view and only ends the loading state.
        contactViewModel.contactDetailState.asLiveData().observe(this) { state ->
            if (state is UiState.Success) {
                binding.busyIndicator.isRefreshing = false
                isLoadingFurtherData = false
                // Replaces mDetailsItem, so the menu visibility below reflects the refreshed
                // isEarthLink value.
                mDetailsItem = ContactManager.singleton().getContactForId(mDetailId)
                val contact = mDetailsItem?.obj as? Contact
                if (contact != null) {
                    updateContactUI(contact)
                }
                // Forces onPrepareOptionsMenu to run again, now that isLoadingFurtherData is
                // false.
                invalidateOptionsMenu()
            } else if (state is UiState.Error) {
                binding.busyIndicator.isRefreshing = false
                isLoadingFurtherData = false
                invalidateOptionsMenu()
            }
        }

        // The group counterpart of the contact observer: it re-reads the group by mDetailId on
        // Success and redraws only if the result is a GroupWrapper.
        contactViewModel.groupDetailState.asLiveData().observe(this) { state ->
            if (state is UiState.Success) {
                binding.busyIndicator.isRefreshing = false
                isLoadingFurtherData = false
                mDetailsItem = ContactManager.singleton().getGroupForId(mDetailId)
                val groupWrapper = mDetailsItem as? GroupWrapper
                if (groupWrapper != null) {
                    updateGroupUI(groupWrapper)
                }
                invalidateOptionsMenu()
            } else if (state is UiState.Error) {
                binding.busyIndicator.isRefreshing = false
                isLoadingFurtherData = false
                invalidateOptionsMenu()
            }
        }
    }

    private fun setupDialogListeners() {
        // Any button on an ERROR_DIALOG_EVENT dialog closes the activity. displayData uses this
        // for the "disappeared" dialogs.
        DialogFragmentReceiver.registerDialogListener(ERROR_DIALOG_EVENT) {
            finish()
        }
        // Only BUTTON_POSITIVE (the Delete button) deletes. A missing "ButtonPressed" extra reads
        // as 0, which is not BUTTON_POSITIVE, so the dialog is treated as cancelled.
        DialogFragmentReceiver.registerDialogListener(ARE_YOU_SURE_DIALOG_EVENT) { intent ->
            val button = intent.getIntExtra("ButtonPressed", 0)
            if (button == DialogInterface.BUTTON_POSITIVE) {
                deleteItem()
            }
        }
    }

    /**
     * Does nothing without an id. On success it removes the item from the local DB, asks
     * ContactManager to refresh and closes the screen. On failure it shows an error and stays
     * open.
     */
    private fun deleteItem() {
        val id = mDetailId ?: return
        val callback = object: ContactManager.ContactOperationCallback {
            override fun success(responseData: Any?) {
                if (mDetailType == DETAIL_TYPE_CONTACT) {
                    // The local DB row is removed in the success callback only, so a failed server
                    // delete leaves the cached item in place.
                    CacheManager.singleton().contactsDeleteFromDB(id)
                } else {
                    CacheManager.singleton().groupsDeleteFromDB(id)
                }
                ContactManager.singleton().refresh()
                finish()
            }

            override fun failure(ex: Exception) {
                // The message string is chosen by detail type; the dialog title is the literal
                // "Error".
                @StringRes val title = if (mDetailType == DETAIL_TYPE_CONTACT) R.string.delete_contact_error else R.string.delete_group_error
                UIUtils.showDialog("Error", getString(title))
            }
        }
        if (mDetailType == DETAIL_TYPE_CONTACT) {
            // The manager's delete API takes a list, so the single id is wrapped in a one-element
            // list.
            ContactManager.singleton().deleteContacts(arrayListOf(id), callback)
        } else {
            ContactManager.singleton().deleteGroups(arrayListOf(id), callback)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflated once. Which items are visible is decided in onPrepareOptionsMenu each time the
        // menu is invalidated.
        menuInflater.inflate(R.menu.contact_details, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // findItem results are dereferenced without null checks, so contact_details must contain
        // all three ids.
        val editContactItem = menu.findItem(R.id.edit_contact)
        val editGroupItem = menu.findItem(R.id.edit_group)
        val deleteItem = menu.findItem(R.id.delete_contact_or_group)

        if (isLoadingFurtherData) {
            editContactItem.isVisible = false
            editGroupItem.isVisible = false
            deleteItem.isVisible = false
        } else {
            // With a null mDetailsItem, or one that is not isEarthLink, edit and delete stay
            // hidden. Edit also has to match the detail type, while delete serves both types.
            editContactItem.isVisible = mDetailsItem?.isEarthLink == true && mDetailType == DETAIL_TYPE_CONTACT
            editGroupItem.isVisible = mDetailsItem?.isEarthLink == true && mDetailType == DETAIL_TYPE_GROUP
            deleteItem.isVisible = mDetailsItem?.isEarthLink == true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The action-bar Up button just closes this screen.
                finish()
                return true
            }

            R.id.delete_contact_or_group -> {
                // The dialog's result is delivered through ARE_YOU_SURE_DIALOG_EVENT to the
                // listener in setupDialogListeners, which calls deleteItem.
                UIUtils.showDialog(getString(R.string.warning),
                    getString(R.string.really_delete, if (mDetailType == DETAIL_TYPE_CONTACT) "contact" else "group"),
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    null,
                    ARE_YOU_SURE_DIALOG_EVENT,
                    null)
                return true
            }

            R.id.edit_contact, R.id.edit_group -> {
                // The editor receives the type and id under "EditType" and "EditId". Its result
                // returns to onActivityResult under REQUEST_CODE_EDIT.
                val editIntent = Intent(this, ContactEditActivity::class.java)
                editIntent.putExtra("EditType", mDetailType)
                editIntent.putExtra("EditId", mDetailId)
                startActivityForResult(editIntent, REQUEST_CODE_EDIT)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful edit triggers a redraw from the cache. hasFetchedDetails is already
        // true, so no new fetch starts.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            // We edited the contact/group
            displayData()
        }
    }

    // Handle clicks on the group compose button and on the action icons next to each item.
    override fun onClick(v: View?) {
        // Only ImageButtons are handled. The group compose button carries an ABPickerItem under
        // contact_list_item, while row icons carry their row text as a String under
        // contact_tag_data, set in getNewPopulatedContactItem.
        val button = v as? ImageButton ?: return
        val data = button.getTag(R.id.contact_list_item)
        if (data is ABPickerItem) {
            // Compose button of a group
            val composeIntent = Intent(this, ComposeActivity::class.java)
            // compose_type 0 and the ABPickerItem are passed together; ComposeActivity reads them
            // by these keys.
            composeIntent.putExtra("compose_type", 0)
            composeIntent.putExtra("contact_data", data as Serializable)
            startActivity(composeIntent)
        } else {
            // A row icon with a null or empty tag is ignored.
            val tagData = button.getTag(R.id.contact_tag_data) as? String
            if (!tagData.isNullOrEmpty()) {
                handleAction(tagData)
            }
        }
    }

    private fun handleAction(item: String) {
        // Both flags are true, so addresses on local hosts and with any top-level domain are also
        // accepted.
        val emailValidator = EmailValidator.getInstance(true, true)
        if (emailValidator.isValid(item)) {
            // We have an email
            val contact = mDetailsItem?.obj as? Contact
            if (contact != null) {
                val fName = contact.formattedName ?: ""
                val email = item
                val id = contact.id ?: ""
                val abItem = ABPickerItem(ABPickerItem.ITEM_TYPE_CONTACT, fName, email, id)
                val composeIntent = Intent(this, ComposeActivity::class.java)
                composeIntent.putExtra("compose_type", 0)
                composeIntent.putExtra("contact_data", abItem as Serializable)
                startActivity(composeIntent)
            }
        } else {
            val urlValidator = UrlValidator.getInstance()
            if (urlValidator.isValid(item)) {
                val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item))
                startActivity(urlIntent)
            } else if (Patterns.PHONE.matcher(item).matches()) {
                // Errors from starting the tel: intent are swallowed, so a tap with no handler
                // simply does nothing.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:$item")))
                } catch (ignored: Exception) {}
            }
        }
    }

    /**
     * Sets the title, loads the item from the cache, renders it and, for isEarthLink items, starts
     * a single background fetch. When the item is missing, it shows an ERROR_DIALOG_EVENT dialog
     * whose button finishes the activity.
     */
    private fun displayData() {
        if (mDetailType == DETAIL_TYPE_CONTACT) {
            // Contact
            supportActionBar?.title = "Contact Details"

            mDetailsItem = ContactManager.singleton().getContactForId(mDetailId)
            val contact = mDetailsItem?.obj as? Contact
            // A wrapper whose obj is not a Contact counts as missing too, so a wrong-typed entry
            // gets the same error dialog.
            if (mDetailsItem != null && contact != null) {
                updateContactUI(contact)
                // Auto-fetch latest contact data when detail is viewed
                if (mDetailsItem!!.isEarthLink && !hasFetchedDetails) {
                    val id = mDetailId
                    if (!id.isNullOrEmpty()) {
                        hasFetchedDetails = true
                        // The loading state is set and the menu invalidated before the fetch call,
                        // so edit and delete are hidden before any result can arrive.
                        binding.busyIndicator.isRefreshing = true
                        isLoadingFurtherData = true
                        invalidateOptionsMenu()
                        contactViewModel.fetchContactDetails(id)
                    }
                }
            } else {
                UIUtils.showDialog(
                    "Contact Error",
                    "Contact disappeared. Please try again.",
                    "OK",
                    null,
                    null,
                    ERROR_DIALOG_EVENT,
                    null
                )
            }
        } else {
            // Group
            supportActionBar?.title = "Group Details"

            // The group path has no obj check; a non-null wrapper is cast straight to
            // GroupWrapper.
            mDetailsItem = ContactManager.singleton().getGroupForId(mDetailId)

            if (mDetailsItem != null) {
                updateGroupUI(mDetailsItem as GroupWrapper)
                // Auto-fetch latest group data when detail is viewed
                if ((mDetailsItem as GroupWrapper).isEarthLink && !hasFetchedDetails) {
                    val id = mDetailId
                    if (!id.isNullOrEmpty()) {
                        hasFetchedDetails = true
                        binding.busyIndicator.isRefreshing = true
                        isLoadingFurtherData = true
                        invalidateOptionsMenu()
                        // The group fetch takes no id. The observer afterwards looks the group up
                        // again by mDetailId.
                        contactViewModel.fetchGroupDetails()
                    }
                }
            } else {
                UIUtils.showDialog(
                    "Group Error",
                    "Group disappeared. Please try again.",
                    "OK",
                    null,
                    null,
                    ERROR_DIALOG_EVENT,
                    null
                )
            }
        }
    }

    private fun updateContactUI(contact: Contact) {
        // Without a photo on the wrapper, the shared generic contact photo is shown.
        val photoBitmap = mDetailsItem?.photoBitmap ?: ContactManager.sGenericContactPhoto
        binding.contactPhoto.setImageBitmap(photoBitmap)
        binding.displayName.text = mDetailsItem?.name

        // Each process method clears its own containers before adding rows, so calling this again
        // after a fetch does not duplicate rows.
        processNames(contact)
        processEmails(contact)
        processPhones(contact)
        processAddresses(contact)
        processGroups(contact)
        processWorkplace(contact)
        processMessengers(contact)
        processUrls(contact)
        processMiscellaneous(contact)
    }

    private fun processNames(contact: Contact) {
        // The personal block is always visible and always cleared, even when neither a name nor a
        // nickname row is added.
        binding.personalInfoBlock.visibility = View.VISIBLE
        binding.personalLabels.removeAllViews()
        binding.personalData.removeAllViews()
        val building = StringBuilder()
        // Each non-empty part is followed by a space and trim drops the last one. For example,
        // prefix null, first "Ann", middle "", last "Lee" and suffix null give "Ann Lee". Prefix
        // and suffix go through StringUtil.capitalizeTitle.
        contact.prefix?.let { if (it.isNotEmpty()) building.append(StringUtil.capitalizeTitle(it)).append(' ') }
        contact.firstName?.let { if (it.isNotEmpty()) building.append(it).append(' ') }
        contact.middleName?.let { if (it.isNotEmpty()) building.append(it).append(' ') }
        contact.lastName?.let { if (it.isNotEmpty()) building.append(it).append(' ') }
        contact.suffix?.let { if (it.isNotEmpty()) building.append(StringUtil.capitalizeTitle(it)).append(' ') }
        val name = building.toString().trim()
        if (name.isNotEmpty()) {
            getNewPopulatedContactItem("Name", name, multiLine = false, defaultItem = false,
                0 ,binding.personalLabels, binding.personalData)
        }
        contact.nickname?.let { if (it.isNotEmpty()) getNewPopulatedContactItem("Nickname", it, false, false, 0, binding.personalLabels, binding.personalData) }
    }

    private fun processWorkplace(contact: Contact) {
        // Only the first title and the first organization are shown, and the block is hidden when
        // all three values are null or empty.
        val jobTitle = contact.titles?.firstOrNull()?.title
        val department = contact.organizations?.firstOrNull()?.unitName
        val company = contact.organizations?.firstOrNull()?.companyName
        if (jobTitle.isNullOrEmpty() && department.isNullOrEmpty() && company.isNullOrEmpty()) {
            binding.workBlock.visibility = View.GONE
        } else {
            binding.workBlock.visibility = View.VISIBLE
            binding.workLabels.removeAllViews()
            binding.workData.removeAllViews()
            // Each row is added when its value is non-null.
            jobTitle?.let { getNewPopulatedContactItem("Job Title", it, false, false, 0, binding.workLabels, binding.workData) }
            department?.let { getNewPopulatedContactItem("Department", it, false, false, 0, binding.workLabels, binding.workData) }
            company?.let { getNewPopulatedContactItem("Company", it, false, false, 0, binding.workLabels, binding.workData) }
        }
    }

    /**
     * Every email becomes a row with a compose icon, and tapping the icon sends the address
     * through onClick to handleAction's email path.
     */
    private fun processEmails(contact: Contact) {
        val emails = contact.emails
        if (!emails.isNullOrEmpty()) {
            binding.emailBlock.visibility = View.VISIBLE
            binding.emailLabels.removeAllViews()
            binding.emailData.removeAllViews()
            for (emailContact in emails) {
                var emailType: String = "Home"
                var isDefault = false
                // The label defaults to "Home", and the last type that is not PREF wins, because
                // the WORK, HOME and user-defined branches all just copy the type. For example,
                // ["WORK","PREF"] gives the label capitalizeTitle("WORK") and marks the row as
                // default, which colors it.
                for (type: String in emailContact.type ?: emptyList()) {
                    when {
                        type.equals("PREF", ignoreCase = true) -> isDefault = true
                        type.equals("WORK", ignoreCase = true) -> emailType = type
                        type.equals("HOME", ignoreCase = true) -> emailType = type
                        // Case where there is a user defined a type string
                        else -> emailType = type
                    }
                }
                emailType = StringUtil.capitalizeTitle(emailType)
                val address = emailContact.email
                getNewPopulatedContactItem(emailType, address, false, isDefault, R.drawable.compose_email_small, binding.emailLabels, binding.emailData)
            }
        } else {
            binding.emailBlock.visibility = View.GONE
        }
    }

    /**
     * Same label rules as emails, with CELL added. The phone icon's tag holds the formatted
     * number, which handleAction has to match against Patterns.PHONE.
     */
    private fun processPhones(contact: Contact) {
        val phones = contact.telephones
        if (!phones.isNullOrEmpty()) {
            binding.phoneBlock.visibility = View.VISIBLE
            binding.phoneLabels.removeAllViews()
            binding.phoneData.removeAllViews()
            for (phoneContact in phones) {
                var phoneType: String = "Home"
                var isDefault = false
                for (type: String in phoneContact.type ?: emptyList()) {
                    when {
                        type.equals("PREF", ignoreCase = true) -> isDefault = true
                        type.equals("WORK", ignoreCase = true) -> phoneType = type
                        type.equals("HOME", ignoreCase = true) -> phoneType = type
                        type.equals("CELL", ignoreCase = true) -> phoneType = type
                        // Case where there is a user defined a type string
                        else -> phoneType = type
                    }
                }
                phoneType = StringUtil.capitalizeTitle(phoneType)
                // The platform formatter reshapes the raw number for display, and the formatted
                // string is what the row shows and the icon tag stores.
                val number = PhoneNumberUtils.formatNumber(phoneContact.phoneNumber)
                getNewPopulatedContactItem(phoneType, number, false, isDefault, R.drawable.contact_phone, binding.phoneLabels, binding.phoneData)
            }
        } else binding.phoneBlock.visibility = View.GONE
    }

    private fun processMessengers(contact: Contact) {
        // A null list is treated like an empty one, which hides the block.
        val instantMessengerContacts: List<Contact.InstantMessengerNew> = contact.instantMessengers ?: emptyList()
        if (instantMessengerContacts.isNotEmpty()) {
            binding.messengerBlock.visibility = View.VISIBLE
            binding.messengerLabels.removeAllViews()
            binding.messengerData.removeAllViews()
            for (imContact in instantMessengerContacts) {
                // Defaults to "Unknown". WORK and HOME leave the label unchanged, and only a
                // user-defined type replaces it. Rows get no icon, so tapping them does nothing.
                var contactType = "Unknown"
                var isDefault = false
                for (type: String in imContact.type ?: emptyList()) {
                    when {
                        type.equals("PREF", ignoreCase = true) -> isDefault = true
                        type.equals("WORK", ignoreCase = true) -> {}
                        type.equals("HOME", ignoreCase = true) -> {}
                        // Case where there is a user defined a type string
                        else -> contactType = type
                    }
                }
                contactType = StringUtil.capitalizeTitle(contactType)
                val username = imContact.address
                getNewPopulatedContactItem(contactType, username, false, isDefault, 0, binding.messengerLabels, binding.messengerData)
            }
        } else {
            binding.messengerBlock.visibility = View.GONE
        }
    }

    /**
     * URL rows use the open_link icon, and a tap is sent to handleAction, where UrlValidator
     * decides whether it opens.
     */
    private fun processUrls(contact: Contact) {
        val urls = contact.urls
        if (!urls.isNullOrEmpty()) {
            binding.urlBlock.visibility = View.VISIBLE
            binding.urlLabels.removeAllViews()
            binding.urlData.removeAllViews()
            for (urlContact in urls) {
                var urlType = "Home"
                var isDefault = false
                for (type in urlContact.type ?: emptyList()) {
                    when {
                        type.equals("PREF", ignoreCase = true) -> isDefault = true
                        type.equals("WORK", ignoreCase = true) -> urlType = type
                        type.equals("HOME", ignoreCase = true) -> urlType = type
                        // Case where there is a user defined a type string
                        else -> urlType = type
                    }
                }
                urlType = StringUtil.capitalizeTitle(urlType)
                val urlString = urlContact.url
                getNewPopulatedContactItem(urlType, urlString, false, isDefault, R.drawable.open_link, binding.urlLabels, binding.urlData)
            }
        } else {
            binding.urlBlock.visibility = View.GONE
        }
    }

    /**
     * Each address becomes up to four stacked rows (P.O. box, street, extended address, then
     * city/state/zip), followed by a blank spacer row. Only the first non-empty row shows the type
     * label; the rows after it get a null label.
     */
    private fun processAddresses(contact: Contact) {
        val addresses = contact.addresses
        if (!addresses.isNullOrEmpty()) {
            binding.addressBlock.visibility = View.VISIBLE
            binding.addressLabels.removeAllViews()
            binding.addressData.removeAllViews()

            // Address layout:
            //  Label   Data
            //
            //  Work    POBox
            //          Street
            //          Locality
            //          City, State, Zip

            for (addressContact in addresses) {
                // Same label rules as emails. INTL, POSTAL and PARCEL are recognized but leave the
                // label unchanged.
                var addressType = "Home"
                var isDefault = false
                for (type in addressContact.type ?: emptyList()) {
                    when {
                        type.equals("PREF", ignoreCase = true) -> isDefault = true
                        type.equals("WORK", ignoreCase = true) -> addressType = type
                        type.equals("HOME", ignoreCase = true) -> addressType = type
                        type.equals("INTL", ignoreCase = true) -> {}
                        type.equals("POSTAL", ignoreCase = true) -> {}
                        type.equals("PARCEL", ignoreCase = true) -> {}

                        // Case where there is a user defined a type string
                        else -> addressType = type
                    }
                }
                addressType = StringUtil.capitalizeTitle(addressType)

                // Block start row
                var hasAddress = false
                addressContact.pobox?.let { poBox ->
                    if (poBox.isNotEmpty()) {
                        hasAddress = true
                        val pobox = "P.O. Box $poBox"
                        getNewPopulatedContactItem(addressType, pobox, false, isDefault, 0, binding.addressLabels, binding.addressData)
                    }
                }

                // Street
                if (addressContact.streetAddress?.isNotEmpty() == true) {
                    val streetAddr = addressContact.streetAddress
                    // A null label keeps the label column row aligned with the data row while
                    // showing no text.
                    val keyText = if (hasAddress) null else addressType
                    hasAddress = true
                    getNewPopulatedContactItem(keyText, streetAddr, false, isDefault, 0, binding.addressLabels, binding.addressData)
                }

                // Locality
                if (addressContact.extendedAddress?.isNotEmpty() == true) {
                    val extendedAddr = addressContact.extendedAddress
                    val keyText = if (hasAddress) null else addressType
                    hasAddress = true
                    getNewPopulatedContactItem(keyText, extendedAddr, false, isDefault, 0, binding.addressLabels, binding.addressData)
                }

                // City, State, Zip
                val adrCSZ = StringBuilder()
                if (addressContact.city?.isNotEmpty() == true) {
                    // The city is title-cased and followed by ", ".
                    val city: String = StringUtil.capitalizeTitle(addressContact.city!!)
                    adrCSZ.append(city).append(", ")
                }
                if (addressContact.state?.isNotEmpty() == true) {
                    val state = addressContact.state!!
                    // A two-letter state is upper-cased, and any longer one is title-cased. The
                    // state is followed by two spaces before the postal code. For example, "il"
                    // and "62701" give "IL  62701".
                    val stateFull = if (state.length == 2) {
                        state.uppercase()
                    } else {
                        StringUtil.capitalizeTitle(state)
                    }
                    adrCSZ.append(stateFull).append("  ")
                }
                if (addressContact.postalCode?.isNotEmpty() == true) {
                    adrCSZ.append(addressContact.postalCode)
                }
                // trim removes only the trailing whitespace, for example when there is no postal
                // code.
                val cityStateZip = adrCSZ.toString().trim()
                if (cityStateZip.isNotEmpty()) {
                    // hasAddress is not updated here because this is the last data row of the
                    // address.
                    val keyText = if (hasAddress) null else addressType
                    getNewPopulatedContactItem(keyText, cityStateZip, false, isDefault, 0, binding.addressLabels, binding.addressData)
                }

                // Block end row
                getNewPopulatedContactItem(null, null, false, false, 0, binding.addressLabels, binding.addressData)
            }
            // Remove last padding row
            if (binding.addressLabels.childCount > 0) {
                // Removes the spacer after the last address from both containers, keeping label i
                // paired with data row i.
                binding.addressLabels.removeViewAt(binding.addressLabels.childCount - 1)
                binding.addressData.removeViewAt(binding.addressData.childCount - 1)
            }
        } else {
            // Hide the address block
            binding.addressBlock.visibility = View.GONE
        }
    }

    private fun processMiscellaneous(contact: Contact) {
        // Only the first entry of each list is used, and the block is hidden when all five values
        // are null or empty.
        val birthday = contact.birthdays?.firstOrNull()?.birthday
        val anniversary = contact.anniversaries?.firstOrNull()?.anniversary
        val spouse = contact.spouses?.firstOrNull()?.spouse
        val family = contact.families?.firstOrNull()?.familyName
        val note = contact.notes?.firstOrNull()?.note
        if ((birthday.isNullOrEmpty()) && (anniversary.isNullOrEmpty()) && (spouse.isNullOrEmpty())
                && (family.isNullOrEmpty()) && (note.isNullOrEmpty())) {
            binding.miscBlock.visibility = View.GONE
        } else {
            binding.miscBlock.visibility = View.VISIBLE
            binding.miscLabels.removeAllViews()
            binding.miscData.removeAllViews()
            birthday?.let { b -> getNewPopulatedContactItem("Birthday", b, false, defaultItem = false, 0, binding.miscLabels, binding.miscData) }
            anniversary?.let { a -> getNewPopulatedContactItem("Anniversary", a, false, defaultItem = false, 0, binding.miscLabels, binding.miscData) }
            spouse?.let { s -> getNewPopulatedContactItem("Spouse", s, false, defaultItem = false, 0, binding.miscLabels, binding.miscData) }
            family?.let { f -> getNewPopulatedContactItem("Family Name", f, false, defaultItem = false, 0, binding.miscLabels, binding.miscData) }
            // The note is the only multi-line row; every other row is limited to one line.
            note?.let { n -> getNewPopulatedContactItem("Notes", n, true, defaultItem = false, 0, binding.miscLabels, binding.miscData) }
        }
    }

    private fun processGroups(contact: Contact) {
        val groupNames = contact.groups
        if (!groupNames.isNullOrEmpty()) {
            binding.groupsBlock.visibility = View.VISIBLE
            // The widget is cleared, made non-collapsible and emptied of text before the current
            // groups are added, so it reflects only this contact.
            binding.groupMembers.clear()
            binding.groupMembers.allowCollapse(false)
            binding.groupMembers.setText(null)

            // Each group becomes a group-type picker item with no email; a null name or id becomes
            // an empty string.
            val items = groupNames.map { group ->
                ABPickerItem(
                    ABPickerItem.ITEM_TYPE_GROUP,
                    group.name ?: "",
                    null,
                    group.id ?: ""
                )
            }
            binding.groupMembers.addObjects(items)
        } else {
            binding.groupsBlock.visibility = View.GONE
            // Cleared even when hidden, so no stale groups remain from an earlier render.
            binding.groupMembers.clear()
        }
    }

    private fun updateGroupUI(groupItem: GroupWrapper) {
        val groupPicture = groupItem.photoBitmap
        // Without a group photo, the shared generic group photo is shown.
        binding.contactPhoto.setImageBitmap(groupPicture ?: ContactManager.sGenericGroupPhoto)
        binding.displayName.text = groupItem.name

        val group = groupItem.obj
        if (group != null) {
            // Sorts the wrapper's contacts by name before the compose button and member rows are
            // built.
            groupItem.sortContactsByName()

            binding.composeEmailButton.apply {
                // The compose button shows only when at least one member has an email. Its
                // ABPickerItem tag sends taps to the compose branch of onClick.
                visibility = if (groupItem.containsAtLeastOneEmail()) View.VISIBLE else View.GONE
                setOnClickListener(this@ContactDetailsActivity)
                setTag(R.id.contact_list_item, ABPickerItem(ABPickerItem.ITEM_TYPE_GROUP, group.name ?: "", null, group.groupId ?: ""))
            }

            val contactIds = group.contactIds
            // The early return happens after the compose button is configured, so a group without
            // members keeps its button state.
            if (contactIds.isNullOrEmpty()) {
                binding.membersBlock.visibility = View.GONE
                return
            }

            binding.membersBlock.visibility = View.VISIBLE
            // Cleared before refilling, so repeated calls do not duplicate member rows.
            binding.membersContainer.removeAllViews()
            for (contactId: String in contactIds) {
                val contactItem = ContactManager.singleton().getContactForId(contactId)
                // Member ids missing from ContactManager's cache are skipped silently, so the list
                // can show fewer rows than contactIds has.
                if (contactItem == null) {
                    continue
                }
                getNewPopulatedGroupItem(contactItem.photoBitmap, contactItem.name, binding.membersContainer)
            }
        }
    }

    // Initialize and populate a new item and add it to the UI layout
    private fun getNewPopulatedContactItem(
        labelString: String?,
        dataString: String?,
        multiLine: Boolean,
        defaultItem: Boolean,
        @DrawableRes iconId: Int,
        labelContainer: ViewGroup,
        dataContainer: ViewGroup
    ) {
        // Populate and add a label
        val label = LayoutInflater.from(this).inflate(R.layout.contact_details_item_label, labelContainer, false) as TextView
        // Both views are inflated with attachToRoot false and added explicitly at the end. The two
        // containers grow in lockstep, so label i lines up with data row i.
        val dataView = LayoutInflater.from(this).inflate(R.layout.contact_details_item_data, dataContainer, false)

        // Populate the data
        val data = dataView.findViewById<TextView>(R.id.text)
        val icon = dataView.findViewById<ImageButton>(R.id.icon)

        label.text = labelString
        data.text = dataString
        // Int.MAX_VALUE removes the line limit for multi-line rows, and every other row is cut to
        // one line.
        data.maxLines = if (multiLine) Int.MAX_VALUE else 1

        // An iconId of 0 means no action. Otherwise the icon gets this activity as its click
        // listener and the raw row text as its tag, which onClick passes to handleAction.
        if (iconId != 0) {
            icon.setImageResource(iconId)
            icon.setOnClickListener(this)
            icon.setTag(R.id.contact_tag_data, dataString)
        } else {
            icon.visibility = View.GONE
        }

        // Rows whose types included PREF are drawn in dark orange, both label and text.
        if (defaultItem) {
            val color = resources.getColor(R.color.darkorange)
            label.setTextColor(color)
            data.setTextColor(color)
        }

        labelContainer.addView(label)
        dataContainer.addView(dataView)
    }

    // Initialize and populate a new group item and add it to the UI layout
    private fun getNewPopulatedGroupItem(photoBM: Bitmap?, itemString: String?, container: ViewGroup) {
        // Inflated detached and then added. A null photo leaves whatever image the layout
        // supplies.
        val item = LayoutInflater.from(this).inflate(R.layout.group_details_item, container, false) as RelativeLayout
        val photo = item.findViewById<ELRoundedImageView>(R.id.photo)
        if (photoBM != null) {
            photo.setImageBitmap(photoBM)
        }
        val text = item.findViewById<AutoResizeTextView>(R.id.text)
        text.text = itemString
        container.addView(item)
    }

    // Callback handler for editing a contact or a group.
    private inner class UpdateCallback(private val mABItem: Int) : ContactManager.ContactOperationCallback {
        /**
         * On success it clears the loading state, refreshes the menu and redraws from the cache
         * through displayData.
         */
        override fun success(responseData: Any?) {
            binding.busyIndicator.isRefreshing = false
            isLoadingFurtherData = false

            invalidateOptionsMenu()

            // Refresh the UI (contact/group details info)
            displayData()
        }

        /**
         * Any exception other than ABSyncException is treated as error code 0 and gets the generic
         * save error. mABItem 0 selects the word "contact"; any other value selects "group".
         */
        override fun failure(ex: Exception) {
            binding.busyIndicator.isRefreshing = false
            isLoadingFurtherData = false
            invalidateOptionsMenu()
            var errorCode = 0
            if (ex is ABSyncException) {
                errorCode = ex.errorCode
            }
            // Codes 1005 and 1006 select the non_existent_error message in a Yes/No dialog sent
            // under NO_EXIST_EVENT.
            if (errorCode == 1005
                    || errorCode == 1006) {
                val message = String.format(Locale.US,
                        getString(R.string.non_existent_error),
                        if (mABItem == 0)
                            "contact"
                        else
                            "group")
                UIUtils.showDialog("Error",
                        message,
                        getString(R.string.yes),
                        getString(R.string.no),
                        null,
                        NO_EXIST_EVENT, null)
            } else {
                // Code 1010 selects the bad_data string; every other code formats save_error with
                // "contact" or "group".
                val message = if (errorCode == 1010) {
                    // Bad data
                    getString(R.string.bad_data)
                } else {
                    String.format(Locale.US,
                            getString(R.string.save_error),
                        if (mABItem == 0) "contact" else "group")
                }
                UIUtils.showDialog("Error", message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the dialog listeners, so they are not invoked after this activity is
        // destroyed.
        DialogFragmentReceiver.unregisterDialogListener(ERROR_DIALOG_EVENT)
        // Unregisters exactly the two events registered in setupDialogListeners.
        DialogFragmentReceiver.unregisterDialogListener(ARE_YOU_SURE_DIALOG_EVENT)
    }

    companion object {
        private const val TAG = "ContactDetailsActivity"

        /**
         * DETAIL_ID and DETAIL_TYPE are the Intent extra keys a caller sets to open this screen,
         * and the type values are DETAIL_TYPE_CONTACT or DETAIL_TYPE_GROUP.
         */
        const val DETAIL_ID = "DetailId"

        const val DETAIL_TYPE = "DetailType"
        const val DETAIL_TYPE_CONTACT = 0
        const val DETAIL_TYPE_GROUP = 1

        /**
         * Matched in onActivityResult to recognize results coming back from ContactEditActivity.
         */
        private const val REQUEST_CODE_EDIT = 657

        /**
         * Each dialog event name has its own suffix after the package name, so each dialog's
         * result reaches only its own listener.
         */
        private val ERROR_DIALOG_EVENT = Constants.PACKAGE_NAME + ".ContactDetailsActivity"
        private val ARE_YOU_SURE_DIALOG_EVENT = Constants.PACKAGE_NAME + ".ContactDetailsActivity.AreYouSure"
        private val NO_EXIST_EVENT = Constants.PACKAGE_NAME + ".ContactDetailsActivity.NoExist"
    }
}
