/*
 * Edits one contact or one group in a form and sends it for saving through ContactViewModel. The
 * item is held twice: mEditItem is the working copy the form writes into, and mOriginalItem is the
 * baseline for deciding whether anything changed and for carrying over ids and ordinals. Text
 * fields, spinners and radios feed rebuild methods that copy the form back into mEditItem. The
 * prefill methods go the other way, drawing the form from mEditItem with mPopulating set so those
 * listeners do nothing meanwhile. Photos pass from the camera or a picked document through a
 * temporary file and a crop step into the contact wrapper, and dialog answers arrive through
 * DialogFragmentReceiver listeners keyed by event name.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ContactEditActivityBinding
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Address
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Telephone
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Url
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import com.belrivik.myearthlink.ui.HuggingArrowSpinnerAdapter
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.BitmapUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.StringUtil
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.apache.commons.validator.routines.EmailValidator
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The activity is also the single click listener for the header buttons and for the per-row radio
 * and remove buttons. onClick tells them apart by view id and by the tags set when each row was
 * built.
 */
class ContactEditActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        const val TAG = "ContactEditActivity"
        /**
         * Intent extras read by onCreate. EDIT_TYPE picks a contact (0, the default) or a group
         * (1). EDIT_ID names an existing item; when it is absent or empty, a new item is created
         * instead.
         */
        const val EDIT_TYPE = "EditType"
        const val EDIT_ID = "EditId"
        const val EDIT_TYPE_CONTACT = 0
        const val EDIT_TYPE_GROUP = 1
        /**
         * EMAIL_ID and EXTRA_EMAIL_ID hold the same string, so either names the one extra that
         * handleIntents turns into a first email row. FIRST_NAME and LAST_NAME prefill the name
         * fields the same way.
         */
        const val EMAIL_ID = "EmailId"
        const val FIRST_NAME = "FirstName"
        const val LAST_NAME = "LastName"
        const val EXTRA_EMAIL_ID = "EmailId"

        /**
         * Request codes for startActivityForResult, which onActivityResult routes on. TAKE_PHOTO
         * and CHOOSE_PHOTO both lead into CROP_IMAGE, while the two PICK codes bring back
         * selections from ContactListActivity.
         */
        private const val TAKE_PHOTO = 1
        private const val CHOOSE_PHOTO = 2
        private const val CROP_IMAGE = 3
        private const val PICK_CONTACTS = 4
        private const val PICK_GROUPS = 5

        /**
         * Event names for DialogFragmentReceiver, built from the package name. Each of the other
         * three is this one plus its own suffix, so all four differ.
         */
        private val ERROR_DIALOG_EVENT = Constants.PACKAGE_NAME + ".ContactEditActivity"
        private val CHANGE_PHOTO_EVENT = "$ERROR_DIALOG_EVENT.ChangePhotoEvent"
        private val EXIT_CONFIRMATION_EVENT = "$ERROR_DIALOG_EVENT.ConfirmExitEvent"
        private val NO_EXIST_EVENT = "$ERROR_DIALOG_EVENT.DoesntExist"

        /**
         * Item order matters: the CHANGE_PHOTO_EVENT listener maps index 0 to takePhoto, 1 to
         * choosePhoto and 2 to removePhoto. It ignores the last index, which is Cancel in both
         * arrays.
         */
        private val ADD_PHOTO_ITEMS = arrayOf("Take Photo", "Choose Photo", "Cancel")
        private val CHANGE_PHOTO_ITEMS = arrayOf("Take Photo", "Choose Photo", "Remove Photo", "Cancel")

        /**
         * A fixed US locale and a month-day-year pattern are used both to read the current text of
         * a date field and to write the picked date back. This way the birthday and anniversary
         * strings keep one shape.
         */
        private val sABDateFormatter = SimpleDateFormat("MM-dd-yyyy", Locale.US)

        @JvmStatic
        fun clearDeletedLists() {
        }
    }

    private lateinit var binding: ContactEditActivityBinding
    /**
     * Obtained through Koin's viewModel delegate, so the same ContactViewModel outlives
     * configuration changes of this activity.
     */
    private val contactViewModel: ContactViewModel by viewModel()

    /**
     * The working item bound to the form: a ContactWrapper or a GroupWrapper. It stays null when
     * the requested id was not found.
     */
    private var mEditItem: ABWrapperBase<*>? = null
    /**
     * The baseline that back handling and the save menu item compare with mEditItem using equals.
     * The list rebuilds also take ids and ordinals from it and derive deleted entries from it.
     */
    private var mOriginalItem: ABWrapperBase<*>? = null
    /**
     * A temporary JPEG in the external cache that holds a taken or chosen photo until cropping
     * ends. It is written to the instance state, so it survives the activity being recreated while
     * the camera or crop screen is open.
     */
    private var mImageFile: File? = null
    /**
     * An extra condition checked by onPrepareOptionsMenu that enables saving even when the working
     * item equals the baseline.
     */
    private var mDefaultsFixed = false
    /**
     * True while the form is being filled from the model. The watchers, the selection listeners
     * and every rebuild method return early while it is set, so filling the form cannot write
     * partial values back into the item.
     */
    private var mPopulating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clear deleted lists on startup
        clearDeletedLists()

        // Fix screen orientation based on resources
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Inflate ViewBinding
        binding = ContactEditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Listeners are attached before the item is loaded. The text that prefill sets would
        // therefore reach the watchers if prefill did not raise mPopulating first.
        setupToolbar()
        setupBackPressed()
        setupUIListeners()

        // With no EDIT_TYPE extra the screen edits a contact. EDIT_ID may be null or empty, which
        // means a new item.
        val editType = intent.getIntExtra(EDIT_TYPE, EDIT_TYPE_CONTACT)
        val editId = intent.getStringExtra(EDIT_ID)

        // On a fresh start the item comes from ContactManager or is created empty. After
        // recreation it comes back from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            initData(editType, editId)
        } else {
            restoreData(savedInstanceState)
        }

        // This needs mEditItem, so it must follow init or restore. It runs on a fresh start only,
        // since restored state already holds what the extras filled in.
        if (savedInstanceState == null) handleIntents()
        // The dialog listeners and the result observer are set last, once mEditItem exists, since
        // their handlers read it.
        setupDialogListeners()
        setupObservers()
    }

    private fun setupObservers() {
        // Receives the outcome of the add or update started in saveContactOrGroup, and clears the
        // busy indicator either way. Success returns RESULT_OK to the caller and closes the
        // screen. A failure shows the exception message, or a fixed text when it has none, and the
        // form stays open for another try.
        contactViewModel.contactOperationResult.observe(this) { result ->
            binding.busyIndicator.isRefreshing = false

            if (result.isSuccess) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            result.exceptionOrNull()?.let { ex ->
                UIUtils.showDialog("Error", ex.message ?: "Operation failed.")
            }
        }
    }

    private fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupBackPressed() {
        // Registered as enabled, so it handles every back press. When the working item differs
        // from the baseline, a three-button dialog is answered through EXIT_CONFIRMATION_EVENT;
        // otherwise the screen just closes. A null mEditItem, left when the item was not found,
        // always closes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mEditItem != null && mEditItem != mOriginalItem) {
                    UIUtils.showDialog(
                        "Warning",
                        "You have unsaved changes. Are you sure you want to exit?",
                        "Yes", "No", "Save",
                        EXIT_CONFIRMATION_EVENT, null
                    )
                } else {
                    finish()
                }
            }
        })
    }

    private fun setupUIListeners() {
        // All of these route to onClick in this class, which dispatches on view id.
        binding.contactPhotoWrapper.setOnClickListener(this)
        binding.addEmailButton.setOnClickListener(this)
        binding.addPhoneButton.setOnClickListener(this)
        binding.addMessengerButton.setOnClickListener(this)
        binding.addURLButton.setOnClickListener(this)
        binding.addAddressButton.setOnClickListener(this)
        binding.addContactsButton.setOnClickListener(this)
        binding.groupMembershipButton.setOnClickListener(this)
        binding.birthdayButton.setOnClickListener(this)
        binding.anniversaryButton.setOnClickListener(this)
        
        setupSpinners()
        setupEditTexts()
    }

    private fun setupSpinners() {
        // Prefix choices come from a string array resource, and "Title: " is handed to the
        // adapter. rebuildContactFields treats a selected item equal to that text as no prefix.
        val prefixAdapter = HuggingArrowSpinnerAdapter(
            this,
            android.R.layout.simple_spinner_item,
            "Title: ",
            resources.getTextArray(R.array.prefix_array).toList().filterNotNull().toMutableList()
        )
        prefixAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.prefixSpinner.adapter = prefixAdapter
    }

    private fun setupEditTexts() {
        // One filter array and one watcher are shared by every top-level field. The watcher has no
        // container, so a change in any of these fields reruns rebuildContactFields for a contact
        // or rebuildGroupFields for a group. That copies all fields at once rather than only the
        // one edited.
        val emojiFilter = arrayOf(UIUtils.EmojiFilter)
        val genericWatcher = EditTextWatcher(null, null)

        binding.firstNameField.filters = emojiFilter
        binding.firstNameField.addTextChangedListener(genericWatcher)
        binding.middleNameField.filters = emojiFilter
        binding.middleNameField.addTextChangedListener(genericWatcher)
        binding.lastNameField.filters = emojiFilter
        binding.lastNameField.addTextChangedListener(genericWatcher)
        binding.displayNameField.filters = emojiFilter
        binding.displayNameField.addTextChangedListener(genericWatcher)
        binding.nickNameField.filters = emojiFilter
        binding.nickNameField.addTextChangedListener(genericWatcher)
        binding.companyField.filters = emojiFilter
        binding.companyField.addTextChangedListener(genericWatcher)
        binding.jobTitleField.filters = emojiFilter
        binding.jobTitleField.addTextChangedListener(genericWatcher)
        binding.departmentField.filters = emojiFilter
        binding.departmentField.addTextChangedListener(genericWatcher)
        binding.birthdayField.filters = emojiFilter
        binding.birthdayField.addTextChangedListener(genericWatcher)
        binding.anniversaryField.filters = emojiFilter
        binding.anniversaryField.addTextChangedListener(genericWatcher)
        binding.spouseField.filters = emojiFilter
        binding.spouseField.addTextChangedListener(genericWatcher)
        binding.familyField.filters = emojiFilter
        binding.familyField.addTextChangedListener(genericWatcher)
        binding.notesField.filters = emojiFilter
        binding.notesField.addTextChangedListener(genericWatcher)
        binding.groupNameField.filters = emojiFilter
        binding.groupNameField.addTextChangedListener(genericWatcher)

        // A prefix change copies the whole contact header back into the item and refreshes the
        // save item. It is skipped while prefilling, so setSelection in prefillContactFields does
        // not count as an edit.
        binding.prefixSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!mPopulating) {
                    rebuildContactFields()
                    invalidateOptionsMenu()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Loads the item to edit and shows the matching half of the layout. For an existing id, the
     * baseline is the object ContactManager returns and the working item is a new wrapper built
     * from it. For a new item, both are wrappers around fresh empty objects. When the id is not
     * found, the working item stays null and a dialog on ERROR_DIALOG_EVENT closes the screen once
     * answered.
     */
    private fun initData(editType: Int, editId: String?) {
        if (editType == EDIT_TYPE_CONTACT) {
            binding.contactData.visibility = View.VISIBLE
            binding.groupData.visibility = View.GONE
            supportActionBar?.title = getString(if (!editId.isNullOrEmpty()) R.string.edit_contact else R.string.new_contact)
            
            if (!editId.isNullOrEmpty()) {
                val contactForId = ContactManager.singleton().getContactForId(editId)
                mOriginalItem = contactForId
                if (contactForId != null) {
                    mEditItem = ContactWrapper(contactForId)
                    prefillContactFields()
                } else {
                    UIUtils.showDialog("Contact Error", "Contact disappeared. Please try again.", "OK", null, null, ERROR_DIALOG_EVENT, null)
                }
            } else {
                mOriginalItem = ContactWrapper(Contact())
                mEditItem = ContactWrapper(Contact())
            }
        } else {
            binding.contactData.visibility = View.GONE
            binding.groupData.visibility = View.VISIBLE
            supportActionBar?.title = getString(if (!editId.isNullOrEmpty()) R.string.edit_group else R.string.new_group)
            
            if (!editId.isNullOrEmpty()) {
                val groupForId = ContactManager.singleton().getGroupForId(editId)
                mOriginalItem = groupForId
                if (groupForId != null) {
                    mEditItem = GroupWrapper(groupForId)
                    prefillGroupFields()
                } else {
                    UIUtils.showDialog("Group Error", "Group disappeared. Please try again.", "OK", null, null, ERROR_DIALOG_EVENT, null)
                }
            } else {
                mOriginalItem = GroupWrapper(Group())
                mEditItem = GroupWrapper(Group())
            }
        }
    }

    /**
     * The counterpart of onSaveInstanceState. Each value is read back with a safe cast, so a
     * missing or mismatched entry becomes null instead of throwing. The form is then drawn for
     * whichever wrapper type came back.
     */
    private fun restoreData(savedInstanceState: Bundle) {
        mOriginalItem = savedInstanceState.getSerializable("original_item") as? ABWrapperBase<*>
        mEditItem = savedInstanceState.getSerializable("edit_item") as? ABWrapperBase<*>
        mImageFile = savedInstanceState.getSerializable("image_file") as? File
        
        if (mEditItem is ContactWrapper) prefillContactFields()
        else if (mEditItem is GroupWrapper) prefillGroupFields()
    }

    /**
     * Applies the prefill extras on a fresh start, and only when the working item is a contact.
     * Each name is written both to its field and straight into the contact.
     */
    private fun handleIntents() {
        val contact = mEditItem?.obj as? Contact
        if (contact != null) {
            intent.getStringExtra(FIRST_NAME)?.let {
                binding.firstNameField.setText(it)
                contact.firstName = it
            }
            intent.getStringExtra(LAST_NAME)?.let {
                binding.lastNameField.setText(it)
                contact.lastName = it
            }
            val fn = intent.getStringExtra(FIRST_NAME)
            val ln = intent.getStringExtra(LAST_NAME)
            // The display name is set to "first last" only when both extras are present. With one
            // name alone it stays empty until the save builds it from the name parts.
            if (fn != null && ln != null) {
                val full = "$fn $ln"
                binding.displayNameField.setText(full)
                contact.formattedName = full
            }
            // The email extra becomes a new row with that text. addEmailItem sets the text before
            // the row joins its container.
            intent.getStringExtra(EXTRA_EMAIL_ID)?.let {
                addEmailItem(null, it)
                // The prefill's flag keeps the row's watcher from copying it into the contact, so
                // the list is rebuilt here from the filled form, as the names above are copied.
                mPopulating = false
                rebuildEmailList()
                mPopulating = true
            }
        }
    }

    /**
     * Items are stored only when they are Serializable; otherwise the as? cast stores null and
     * restoreData gets null back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("original_item", mOriginalItem as? Serializable)
        outState.putSerializable("edit_item", mEditItem as? Serializable)
        outState.putSerializable("image_file", mImageFile)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The rows share view ids, so the views' own restore gives them all one row's state;
        // they are drawn again from the restored item.
        if (mEditItem is ContactWrapper) prefillContactFields()
        else if (mEditItem is GroupWrapper) prefillGroupFields()
    }

    /**
     * Removes the four listeners registered in setupDialogListeners under the same event names.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogFragmentReceiver.unregisterDialogListener(ERROR_DIALOG_EVENT)
        DialogFragmentReceiver.unregisterDialogListener(CHANGE_PHOTO_EVENT)
        DialogFragmentReceiver.unregisterDialogListener(EXIT_CONFIRMATION_EVENT)
        DialogFragmentReceiver.unregisterDialogListener(NO_EXIST_EVENT)
    }

    private fun setupDialogListeners() {
        // On this event the screen closes whichever button was pressed. It is used when the
        // requested contact or group was not found.
        DialogFragmentReceiver.registerDialogListener(ERROR_DIALOG_EVENT) { _ -> finish() }
        DialogFragmentReceiver.registerDialogListener(CHANGE_PHOTO_EVENT) { intent ->
            val buttonId = intent.getIntExtra("ButtonPressed", 0)
            val userData = intent.getIntExtra("UserData", 0)
            if (buttonId < 0 || buttonId >= userData - 1) return@registerDialogListener
            when (buttonId) {
                0 -> takePhoto()
                1 -> choosePhoto()
                2 -> removePhoto()
            }
        }
        // A positive answer clears the item's server id (a contact's id or a group's groupId) and
        // runs the save again. A negative answer closes the screen, and any other button does
        // nothing.
        DialogFragmentReceiver.registerDialogListener(NO_EXIST_EVENT) { intent ->
            when (intent.getIntExtra("ButtonPressed", 0)) {
                DialogInterface.BUTTON_POSITIVE -> {
                    mEditItem?.obj?.let { 
                        when(it) {
                            is Contact -> it.id = null
                            is Group -> it.groupId = null
                        }
                    }
                    saveContactOrGroup()
                }
                DialogInterface.BUTTON_NEGATIVE -> finish()
            }
        }
        // Answers the unsaved-changes dialog. Positive asks ContactManager to refresh and closes
        // without saving, and neutral runs the normal save. Negative has no branch, so the dialog
        // goes away and the form stays.
        DialogFragmentReceiver.registerDialogListener(EXIT_CONFIRMATION_EVENT) { intent ->
            when (intent.getIntExtra("ButtonPressed", 0)) {
                DialogInterface.BUTTON_POSITIVE -> {
                    ContactManager.singleton().refresh()
                    finish()
                }
                DialogInterface.BUTTON_NEUTRAL -> saveContactOrGroup()
            }
        }
    }

    /**
     * Each missing permission triggers one request followed by a return, camera first and storage
     * second. The capture therefore starts only on a call made after both are granted. The camera
     * writes into a fresh temp file named with the current time, passed as a FileProvider URI with
     * read access. Any exception on the way ends in an error dialog.
     */
    private fun takePhoto() {
        try {
            if (!AndroidUtils.hasPermission(this, Constants.PERMISSION_REQUEST_USE_CAMERA)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), Constants.PERMISSION_REQUEST_USE_CAMERA)
                return
            }
            if (!AndroidUtils.hasPermission(this, Constants.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
                return
            }

            val takePictureFromCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            mImageFile = File.createTempFile("P_" + System.currentTimeMillis() + "_", ".jpg", externalCacheDir)
            val photoUri = FileProvider.getUriForFile(this, "com.belrivik.myearthlink.fileprovider", mImageFile!!)
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            takePictureFromCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(takePictureFromCameraIntent, TAKE_PHOTO)
        } catch (e: Exception) {
            UIUtils.showDialog(null, "Unable to capture image.")
        }
    }

    /**
     * Follows the same permission rule as takePhoto, but checks only the storage permission. The
     * picker offers openable image documents, and the chosen URI arrives in onActivityResult under
     * CHOOSE_PHOTO.
     */
    private fun choosePhoto() {
        try {
            if (!AndroidUtils.hasPermission(this, Constants.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
                return
            }

            val getImageIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            getImageIntent.addCategory(Intent.CATEGORY_OPENABLE)
            getImageIntent.type = "image/*"
            startActivityForResult(getImageIntent, CHOOSE_PHOTO)
        } catch (e: Exception) {
            UIUtils.showDialog(null, "Unable to load photo.")
        }
    }

    /**
     * Acts on contacts only. The first stored photo is flagged delete rather than dropped from the
     * list, the same way the list rebuilds mark entries. The wrapper's bitmap is cleared, so
     * prefill shows the generic photo.
     */
    private fun removePhoto() {
        val contact = mEditItem?.obj as? Contact ?: return
        contact.photos?.firstOrNull()?.delete = true
        (mEditItem as? ContactWrapper)?.setContactPhoto(null)
        prefillContactFields()
        invalidateOptionsMenu()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.contactPhotoWrapper -> {
                // The menu offers Remove Photo only when the working item already has a bitmap.
                val photoItems = if (mEditItem?.photoBitmap != null) CHANGE_PHOTO_ITEMS else ADD_PHOTO_ITEMS
                // The item count goes along as UserData, so the listener can ignore the last item
                // (Cancel).
                UIUtils.showMultipleChoiceDialog(
                    "Contact Photo",
                    photoItems,
                    CHANGE_PHOTO_EVENT, photoItems.size
                )
            }
            // A new row is added only when its container is empty or the last row already has
            // text, so blank rows cannot be stacked. Address rows check only the first street
            // line.
            R.id.addEmailButton -> if (canAddEmail()) addEmailItem(null, null)
            R.id.addPhoneButton -> if (canAddPhone()) addPhoneItem(null)
            R.id.addMessengerButton -> if (canAddMessenger()) addMessengerItem(null)
            R.id.addURLButton -> if (canAddURL()) addURLItem(null)
            R.id.addAddressButton -> if (canAddAddress()) addAddressItem(null)
            R.id.addContactsButton -> manageGroupContacts()
            R.id.groupMembershipButton -> manageContactGroups()
            R.id.birthdayButton -> showDatePicker(binding.birthdayField)
            R.id.anniversaryButton -> showDatePicker(binding.anniversaryField)
            R.id.removeButton -> {
                // Remove buttons carry their container and their row as tags, set when the row was
                // built. A row in the group member list also carries a contact id, which is taken
                // out of the group before the list is redrawn. For the contact lists, the rebuild
                // turns a removed entry that had an id into a delete record.
                val container = v.getTag(R.id.container_reference) as? LinearLayout ?: return
                val item = v.getTag(R.id.item_reference) as? View ?: return
                container.removeView(item)
                
                if (container == binding.contactsContainer) {
                    val id = item.getTag(R.id.additional_id) as? String
                    val group = mEditItem?.obj as? Group
                    if (group != null && id != null) {
                        group.contactIds?.remove(id)
                        mEditItem?.refreshData()
                        prefillGroupFields()
                    }
                } else {
                    if (container == binding.emailContainer) rebuildEmailList()
                    else if (container == binding.phoneContainer) rebuildPhoneList()
                    else if (container == binding.messengerContainer) rebuildMessengerList()
                    else if (container == binding.urlContainer) rebuildURLList()
                    else if (container == binding.addressContainer) rebuildAddressList()
                }
                invalidateOptionsMenu()
            }
            // Each row's radio sits in its own layout, so no RadioGroup unchecks the others. This
            // loop checks the tapped row's radio and clears the rest, then rebuilds that list so
            // the PREF type moves with it.
            R.id.defaultRadio -> {
                val container = v.getTag(R.id.container_reference) as? LinearLayout ?: return
                val item = v.getTag(R.id.item_reference) as? View ?: return
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    child.findViewById<RadioButton>(R.id.defaultRadio).isChecked = (child == item)
                }
                if (container == binding.emailContainer) rebuildEmailList()
                else if (container == binding.phoneContainer) rebuildPhoneList()
                else if (container == binding.messengerContainer) rebuildMessengerList()
                else if (container == binding.urlContainer) rebuildURLList()
                else if (container == binding.addressContainer) rebuildAddressList()
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * Draws the whole contact form from the working item. Each list's rows are rebuilt from
     * scratch, skipping entries flagged delete; those entries stay in the item's lists. Only the
     * first organization, title, birthday, anniversary, spouse, family and note are shown. Any
     * exception is logged and leaves the form partly filled.
     */
    private fun prefillContactFields() {
        try {
            val contactWrapper = mEditItem ?: return
            mPopulating = true
            val contact = contactWrapper.obj as Contact
            
            binding.contactPhoto.setImageBitmap(contactWrapper.photoBitmap ?: ContactManager.sGenericContactPhoto)
            
            // The prefix is matched case-insensitively against the spinner items. With no match,
            // the spinner keeps its current selection.
            contact.prefix?.let { prefix ->
                val adapter = binding.prefixSpinner.adapter
                for (i in 0 until adapter.count) {
                    if ((adapter.getItem(i) as String).equals(prefix, true)) {
                        binding.prefixSpinner.setSelection(i)
                        break
                    }
                }
            }
            
            binding.firstNameField.setText(contact.firstName)
            binding.middleNameField.setText(contact.middleName)
            binding.lastNameField.setText(contact.lastName)
            binding.displayNameField.setText(contact.formattedName)
            binding.nickNameField.setText(contact.nickname)
            
            contact.organizations?.firstOrNull()?.let {
                binding.companyField.setText(it.companyName)
                binding.departmentField.setText(it.unitName)
            }
            
            contact.titles?.firstOrNull()?.let {
                binding.jobTitleField.setText(it.title)
            }
            
            binding.emailContainer.removeAllViews()
            contact.emails?.filter { it.delete != true }?.forEach { addEmailItem(it, null) }
            // ensureDefault only checks a radio in the form. The item gets the PREF type from it
            // at the next rebuild of that list.
            ensureDefault(binding.emailContainer)
            
            binding.phoneContainer.removeAllViews()
            contact.telephones?.filter { it.delete != true }?.forEach { addPhoneItem(it) }
            ensureDefault(binding.phoneContainer)
            
            binding.messengerContainer.removeAllViews()
            contact.instantMessengers?.filter { it.delete != true }?.forEach { addMessengerItem(it) }
            ensureDefault(binding.messengerContainer)
            
            // URL rows hide their radio, so no default is set for them.
            binding.urlContainer.removeAllViews()
            contact.urls?.filter { it.delete != true }?.forEach { addURLItem(it) }
            
            binding.addressContainer.removeAllViews()
            contact.addresses?.filter { it.delete != true }?.forEach { addAddressItem(it) }
            ensureDefault(binding.addressContainer)
            
            // Group memberships show as picker chips built from each group's name and id, with
            // empty strings in place of nulls. The chip view stays hidden when the contact has no
            // groups.
            binding.groupMembers.visibility = View.GONE
            contact.groups?.let { groups ->
                if (groups.isNotEmpty()) {
                    binding.groupMembers.visibility = View.VISIBLE
                    binding.groupMembers.setText(null)
                    val members = groups.map { ABPickerItem(ABPickerItem.ITEM_TYPE_GROUP, it.name ?: "", null, it.id ?: "") }
                    binding.groupMembers.addObjects(members)
                }
            }
            
            binding.birthdayField.setText(contact.birthdays?.firstOrNull()?.birthday)
            binding.anniversaryField.setText(contact.anniversaries?.firstOrNull()?.anniversary)
            binding.spouseField.setText(contact.spouses?.firstOrNull()?.spouse)
            binding.familyField.setText(contact.families?.firstOrNull()?.familyName)
            binding.notesField.setText(contact.notes?.firstOrNull()?.note)
        } catch (ex: Exception) {
            Log.d(TAG, "Error populating contact data", ex)
        } finally {
            // The flag is cleared a second later on the UI thread rather than here. Listener calls
            // that arrive after this method returns, such as spinner selections reported after
            // layout, still see it set and do not rebuild.
            AndroidUtils.runOnUIThread({ mPopulating = false }, 1000)
        }
    }

    /**
     * Draws the group form: the name field with its text selected, and one row per member id that
     * ContactManager still knows. Ids with no matching contact get no row but remain in
     * contactIds. Unlike prefillContactFields, this method clears the flag at once.
     */
    private fun prefillGroupFields() {
        try {
            val groupWrapper = mEditItem ?: return
            mPopulating = true
            val group = groupWrapper.obj as Group
            
            binding.groupPhoto.setImageBitmap(groupWrapper.photoBitmap ?: ContactManager.sGenericGroupPhoto)
            binding.groupNameField.setText(group.name)
            binding.groupNameField.selectAll()
            
            binding.contactsContainer.removeAllViews()
            val inflater = layoutInflater
            
            group.contactIds?.forEach { id ->
                ContactManager.singleton().getContactForId(id)?.let { contact ->
                    val item = inflater.inflate(R.layout.group_edit_simple_item, binding.contactsContainer, false)
                    // The contact id rides on the row so the remove branch of onClick can take it
                    // out of the group.
                    item.setTag(R.id.additional_id, id)
                    contact.photoBitmap?.let { item.findViewById<ImageView>(R.id.photo).setImageBitmap(it) }
                    item.findViewById<TextView>(R.id.name).text = contact.name
                    val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
                    removeBtn.setTag(R.id.container_reference, binding.contactsContainer)
                    removeBtn.setTag(R.id.item_reference, item)
                    removeBtn.setOnClickListener(this)
                    binding.contactsContainer.addView(item)
                }
            }
            invalidateOptionsMenu()
        } catch (ex: Exception) {
            Log.d(TAG, "Error populating group data", ex)
        } finally {
            mPopulating = false
        }
    }

    /**
     * Builds one email row whose spinner, radio and remove button carry the container tag that
     * tells the shared listeners which list to rebuild. For an existing email, each type other
     * than PREF is passed through StringUtil.capitalizeTitle and selected in the row's adapter,
     * being added first when missing. With several types, the last one stays selected. PREF checks
     * the radio, and a blank row takes focus instead.
     */
    private fun addEmailItem(email: Contact.EmailNew?, emailText: String?) {
        val inflater = layoutInflater
        val item = inflater.inflate(R.layout.contact_edit_simple_item, binding.emailContainer, false)
        item.setTag(R.id.container_reference, binding.emailContainer)

        val spinner = item.findViewById<Spinner>(R.id.spinner)
        // Each row gets a fresh adapter, so a type added for one row does not appear in the
        // others.
        val locationAdapter = HuggingArrowSpinnerAdapter(this, android.R.layout.simple_spinner_item, resources.getTextArray(R.array.location_array).toList().filterNotNull().toMutableList())
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = locationAdapter
        spinner.setTag(R.id.container_reference, binding.emailContainer)
        spinner.onItemSelectedListener = SpinnerItemChangedListener(spinner)

        val field = item.findViewById<EditText>(R.id.text)
        field.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        field.filters = arrayOf(UIUtils.EmojiFilter)
        field.addTextChangedListener(EditTextWatcher(field, binding.emailContainer))
        // The text is set after the watcher is attached but before the row joins the container, so
        // a rebuild fired by this text does not see the row.
        if (emailText != null) field.setText(emailText)

        item.findViewById<TextView>(R.id.fieldLabel).text = "Email Address"

        val radio = item.findViewById<RadioButton>(R.id.defaultRadio)
        radio.setTag(R.id.container_reference, binding.emailContainer)
        radio.setTag(R.id.item_reference, item)
        radio.setOnClickListener(this)
        
        val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
        removeBtn.setTag(R.id.container_reference, binding.emailContainer)
        removeBtn.setTag(R.id.item_reference, item)
        removeBtn.setOnClickListener(this)
        email?.let { removeBtn.setTag(R.id.reference_object_id, it) }

        if (email != null) {
            email.type?.forEach { type ->
                if (!type.equals("PREF", true)) {
                    val t = StringUtil.capitalizeTitle(type)
                    val pos = locationAdapter.getPosition(t)
                    if (pos < 0) {
                        locationAdapter.add(t)
                        spinner.setSelection(locationAdapter.count - 1)
                    } else {
                        spinner.setSelection(pos)
                    }
                }
            }
            item.findViewById<RadioButton>(R.id.defaultRadio).isChecked = email.type?.contains("PREF") ?: false
            // Setting the text fires the row watcher; during prefill, mPopulating makes it do
            // nothing.
            field.setText(email.email)
        } else {
            field.requestFocus()
        }

        binding.emailContainer.addView(item)
    }

    /**
     * Uses the same layout and wiring as addEmailItem, with the phone type list and phone input.
     * PREF again becomes the checked default radio.
     */
    private fun addPhoneItem(phone: Telephone?) {
        val inflater = layoutInflater
        val item = inflater.inflate(R.layout.contact_edit_simple_item, binding.phoneContainer, false)
        item.setTag(R.id.container_reference, binding.phoneContainer)

        val spinner = item.findViewById<Spinner>(R.id.spinner)
        val phoneAdapter = HuggingArrowSpinnerAdapter(this, android.R.layout.simple_spinner_item, resources.getTextArray(R.array.phone_array).toList().filterNotNull().toMutableList())
        phoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = phoneAdapter
        spinner.setTag(R.id.container_reference, binding.phoneContainer)
        spinner.onItemSelectedListener = SpinnerItemChangedListener(spinner)

        val field = item.findViewById<EditText>(R.id.text)
        field.inputType = InputType.TYPE_CLASS_PHONE
        field.filters = arrayOf(UIUtils.EmojiFilter)
        field.addTextChangedListener(EditTextWatcher(field, binding.phoneContainer))

        item.findViewById<TextView>(R.id.fieldLabel).text = "Phone Number"

        val radio = item.findViewById<RadioButton>(R.id.defaultRadio)
        radio.setTag(R.id.container_reference, binding.phoneContainer)
        radio.setTag(R.id.item_reference, item)
        radio.setOnClickListener(this)

        val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
        removeBtn.setTag(R.id.container_reference, binding.phoneContainer)
        removeBtn.setTag(R.id.item_reference, item)
        removeBtn.setOnClickListener(this)
        phone?.let { removeBtn.setTag(R.id.reference_object_id, it) }

        if (phone != null) {
            phone.type?.forEach { type ->
                if (!type.equals("PREF", true)) {
                    val t = StringUtil.capitalizeTitle(type)
                    val pos = phoneAdapter.getPosition(t)
                    if (pos < 0) {
                        phoneAdapter.add(t)
                        spinner.setSelection(phoneAdapter.count - 1)
                    } else {
                        spinner.setSelection(pos)
                    }
                }
            }
            item.findViewById<RadioButton>(R.id.defaultRadio).isChecked = phone.type?.contains("PREF") ?: false
            field.setText(phone.phoneNumber)
        } else {
            field.requestFocus()
        }

        binding.phoneContainer.addView(item)
    }

    /**
     * Follows the same pattern for messenger rows, with their own type list and plain text input.
     */
    private fun addMessengerItem(im: Contact.InstantMessengerNew?) {
        val inflater = layoutInflater
        val item = inflater.inflate(R.layout.contact_edit_simple_item, binding.messengerContainer, false)
        item.setTag(R.id.container_reference, binding.messengerContainer)

        val spinner = item.findViewById<Spinner>(R.id.spinner)
        val messengerAdapter = HuggingArrowSpinnerAdapter(this, android.R.layout.simple_spinner_item, resources.getTextArray(R.array.messenger_array).toList().filterNotNull().toMutableList())
        messengerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = messengerAdapter
        spinner.setTag(R.id.container_reference, binding.messengerContainer)
        spinner.onItemSelectedListener = SpinnerItemChangedListener(spinner)

        val field = item.findViewById<EditText>(R.id.text)
        field.inputType = InputType.TYPE_CLASS_TEXT
        field.filters = arrayOf(UIUtils.EmojiFilter)
        field.addTextChangedListener(EditTextWatcher(field, binding.messengerContainer))

        item.findViewById<TextView>(R.id.fieldLabel).text = "Messenger Address"

        val radio = item.findViewById<RadioButton>(R.id.defaultRadio)
        radio.setTag(R.id.container_reference, binding.messengerContainer)
        radio.setTag(R.id.item_reference, item)
        radio.setOnClickListener(this)

        val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
        removeBtn.setTag(R.id.container_reference, binding.messengerContainer)
        removeBtn.setTag(R.id.item_reference, item)
        removeBtn.setOnClickListener(this)
        im?.let { removeBtn.setTag(R.id.reference_object_id, it) }

        if (im != null) {
            im.type?.forEach { type ->
                if (!type.equals("PREF", true)) {
                    val t = StringUtil.capitalizeTitle(type)
                    val pos = messengerAdapter.getPosition(t)
                    if (pos < 0) {
                        messengerAdapter.add(t)
                        spinner.setSelection(messengerAdapter.count - 1)
                    } else {
                        spinner.setSelection(pos)
                    }
                }
            }
            item.findViewById<RadioButton>(R.id.defaultRadio).isChecked = im.type?.contains("PREF") ?: false
            field.setText(im.address)
        } else {
            field.requestFocus()
        }

        binding.messengerContainer.addView(item)
    }

    /**
     * URL rows use the location types and hide the default radio, and their rebuild never writes
     * PREF.
     */
    private fun addURLItem(url: Url?) {
        val inflater = layoutInflater
        val item = inflater.inflate(R.layout.contact_edit_simple_item, binding.urlContainer, false)
        item.setTag(R.id.container_reference, binding.urlContainer)

        val spinner = item.findViewById<Spinner>(R.id.spinner)
        val locationAdapter = HuggingArrowSpinnerAdapter(this, android.R.layout.simple_spinner_item, resources.getTextArray(R.array.location_array).toList().filterNotNull().toMutableList())
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = locationAdapter
        spinner.setTag(R.id.container_reference, binding.urlContainer)
        spinner.onItemSelectedListener = SpinnerItemChangedListener(spinner)

        val field = item.findViewById<EditText>(R.id.text)
        field.inputType = InputType.TYPE_TEXT_VARIATION_URI
        field.filters = arrayOf(UIUtils.EmojiFilter)
        field.addTextChangedListener(EditTextWatcher(field, binding.urlContainer))

        item.findViewById<TextView>(R.id.fieldLabel).text = "Internet Address"
        item.findViewById<RadioButton>(R.id.defaultRadio).visibility = View.GONE

        val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
        removeBtn.setTag(R.id.container_reference, binding.urlContainer)
        removeBtn.setTag(R.id.item_reference, item)
        removeBtn.setOnClickListener(this)
        url?.let { removeBtn.setTag(R.id.reference_object_id, it) }

        if (url != null) {
            url.type?.forEach { type ->
                if (!type.equals("PREF", true)) {
                    val t = StringUtil.capitalizeTitle(type)
                    val pos = locationAdapter.getPosition(t)
                    if (pos < 0) {
                        locationAdapter.add(t)
                        spinner.setSelection(locationAdapter.count - 1)
                    } else {
                        spinner.setSelection(pos)
                    }
                }
            }
            field.setText(url.url)
        } else {
            field.requestFocus()
        }

        binding.urlContainer.addView(item)
    }

    /**
     * Address rows use a six-field layout, and one watcher serves all six fields by rebuilding the
     * address list. PREF, INTL, POSTAL and PARCEL are left out of the spinner when reading types,
     * and PREF instead checks the radio. A blank row puts focus on the first street line.
     */
    private fun addAddressItem(address: Address?) {
        val inflater = layoutInflater
        val item = inflater.inflate(R.layout.contact_edit_address_item, binding.addressContainer, false)
        item.setTag(R.id.container_reference, binding.addressContainer)

        val spinner = item.findViewById<Spinner>(R.id.spinner)
        val locationAdapter = HuggingArrowSpinnerAdapter(this, android.R.layout.simple_spinner_item, resources.getTextArray(R.array.location_array).toList().filterNotNull().toMutableList())
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = locationAdapter
        spinner.setTag(R.id.container_reference, binding.addressContainer)
        spinner.onItemSelectedListener = SpinnerItemChangedListener(spinner)

        val watcher = EditTextWatcher(null, binding.addressContainer)
        val emojiFilter = arrayOf(UIUtils.EmojiFilter)
        
        item.findViewById<EditText>(R.id.address1).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }
        item.findViewById<EditText>(R.id.address2).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }
        item.findViewById<EditText>(R.id.city).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }
        item.findViewById<EditText>(R.id.state).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }
        item.findViewById<EditText>(R.id.zip).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }
        item.findViewById<EditText>(R.id.country).apply {
            filters = emojiFilter
            addTextChangedListener(watcher)
        }

        val radio = item.findViewById<RadioButton>(R.id.defaultRadio)
        radio.setTag(R.id.container_reference, binding.addressContainer)
        radio.setTag(R.id.item_reference, item)
        radio.setOnClickListener(this)

        val removeBtn = item.findViewById<ImageButton>(R.id.removeButton)
        removeBtn.setTag(R.id.container_reference, binding.addressContainer)
        removeBtn.setTag(R.id.item_reference, item)
        removeBtn.setOnClickListener(this)
        address?.let { removeBtn.setTag(R.id.reference_object_id, it) }

        if (address != null) {
            address.type?.forEach { type ->
                if (!type.equals("PREF", true) && !type.equals("INTL", true) && !type.equals("POSTAL", true) && !type.equals("PARCEL", true)) {
                    val t = StringUtil.capitalizeTitle(type)
                    val pos = locationAdapter.getPosition(t)
                    if (pos < 0) {
                        locationAdapter.add(t)
                        spinner.setSelection(locationAdapter.count - 1)
                    } else {
                        spinner.setSelection(pos)
                    }
                }
            }
            item.findViewById<RadioButton>(R.id.defaultRadio).isChecked = address.type?.contains("PREF") ?: false
            item.findViewById<EditText>(R.id.address1).setText(address.streetAddress)
            item.findViewById<EditText>(R.id.address2).setText(address.extendedAddress)
            item.findViewById<EditText>(R.id.city).setText(address.city)
            item.findViewById<EditText>(R.id.state).setText(address.state)
            item.findViewById<EditText>(R.id.zip).setText(address.postalCode)
            item.findViewById<EditText>(R.id.country).setText(address.country)
        } else {
            item.findViewById<EditText>(R.id.address1).requestFocus()
        }

        binding.addressContainer.addView(item)
    }

    /**
     * Makes the rows show a default. It returns at the first checked radio; otherwise it checks
     * the first row, and it leaves an empty container as it is.
     */
    private fun ensureDefault(container: LinearLayout) {
        for (i in 0 until container.childCount) {
            if (container.getChildAt(i).findViewById<RadioButton>(R.id.defaultRadio).isChecked) return
        }
        if (container.childCount > 0) {
            container.getChildAt(0).findViewById<RadioButton>(R.id.defaultRadio).isChecked = true
        }
    }

    /**
     * Rewrites the contact's email list in place from the rows, in row order, skipping blank rows.
     * A row whose text equals an original email reuses that entry's id and ordinal; other rows get
     * a null id and ordinal 0. The type is the spinner text upper-cased, plus PREF for the default
     * row: "Work" with the radio checked gives WORK, PREF. Editing the text of a stored email
     * leaves it unmatched, so the list gets a new entry without an id and a deleted copy of the
     * old one.
     */
    private fun rebuildEmailList() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return
        val newEmails = contact.emails
        newEmails.clear()

        for (i in 0 until binding.emailContainer.childCount) {
            val child = binding.emailContainer.getChildAt(i)
            val type = (child.findViewById<Spinner>(R.id.spinner).selectedItem as String).uppercase()
            val email = child.findViewById<EditText>(R.id.text).text.toString().trim()
            val isPref = child.findViewById<RadioButton>(R.id.defaultRadio).isChecked

            if (email.isNotEmpty()) {
                val origin = (mOriginalItem?.obj as? Contact)?.emails?.find { it.email == email }
                val newEmail = Contact.EmailNew().apply {
                    this.email = email
                    this.type = ArrayList<String>().apply {
                        add(type)
                        if (isPref) add("PREF")
                    }
                    this.ordinal = origin?.ordinal ?: 0
                    this.id = origin?.id
                }
                newEmails.add(newEmail)
            }
        }

        (mOriginalItem?.obj as? Contact)?.emails?.forEach { old ->
            if (!newEmails.any { it.id == old.id && old.id != null }) {
                // Original entries whose id is not among the rebuilt rows are sent back flagged
                // delete, as copies: the baseline is the cached contact, which stays as it was. An
                // original with a null id never matches, so it is always appended as deleted.
                newEmails.add(old.copy(delete = true))
            }
        }
    }

    /**
     * The same rebuild as for emails, applied to telephones and matched by number. Here the
     * ordinal is a string, "0" when no original matches.
     */
    private fun rebuildPhoneList() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return
        val newPhones = contact.telephones
        newPhones.clear()

        for (i in 0 until binding.phoneContainer.childCount) {
            val child = binding.phoneContainer.getChildAt(i)
            val type = (child.findViewById<Spinner>(R.id.spinner).selectedItem as String).uppercase()
            val number = child.findViewById<EditText>(R.id.text).text.toString().trim()
            val isPref = child.findViewById<RadioButton>(R.id.defaultRadio).isChecked

            if (number.isNotEmpty()) {
                val origin = (mOriginalItem?.obj as? Contact)?.telephones?.find { it.phoneNumber == number }
                val newPhone = Telephone().apply {
                    this.phoneNumber = number
                    this.type = ArrayList<String>().apply {
                        add(type)
                        if (isPref) add("PREF")
                    }
                    this.ordinal = origin?.ordinal ?: "0"
                    this.id = origin?.id
                }
                newPhones.add(newPhone)
            }
        }

        (mOriginalItem?.obj as? Contact)?.telephones?.forEach { old ->
            if (!newPhones.any { it.id == old.id && old.id != null }) {
                newPhones.add(old.copy(delete = true))
            }
        }
    }

    /**
     * The same rebuild applied to messengers and matched by address. The ordinal is stored as a
     * string.
     */
    private fun rebuildMessengerList() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return
        val newIMs = contact.instantMessengers
        newIMs.clear()

        for (i in 0 until binding.messengerContainer.childCount) {
            val child = binding.messengerContainer.getChildAt(i)
            val type = (child.findViewById<Spinner>(R.id.spinner).selectedItem as String).uppercase()
            val address = child.findViewById<EditText>(R.id.text).text.toString().trim()
            val isPref = child.findViewById<RadioButton>(R.id.defaultRadio).isChecked

            if (address.isNotEmpty()) {
                val origin = (mOriginalItem?.obj as? Contact)?.instantMessengers?.find { it.address == address }
                val newIM = Contact.InstantMessengerNew().apply {
                    this.address = address
                    this.type = ArrayList<String>().apply {
                        add(type)
                        if (isPref) add("PREF")
                    }
                    this.id = origin?.id
                    this.ordinal = (origin?.ordinal ?: "0").toString()
                }
                newIMs.add(newIM)
            }
        }

        (mOriginalItem?.obj as? Contact)?.instantMessengers?.forEach { old ->
            if (!newIMs.any { it.id == old.id && old.id != null }) {
                newIMs.add(old.copy(delete = true))
            }
        }
    }

    /**
     * The same rebuild applied to URLs and matched by URL text. Each entry carries only the
     * spinner type, with no PREF and no ordinal.
     */
    private fun rebuildURLList() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return
        val newURLs = contact.urls
        newURLs.clear()

        for (i in 0 until binding.urlContainer.childCount) {
            val child = binding.urlContainer.getChildAt(i)
            val type = (child.findViewById<Spinner>(R.id.spinner).selectedItem as String).uppercase()
            val url = child.findViewById<EditText>(R.id.text).text.toString().trim()

            if (url.isNotEmpty()) {
                val origin = (mOriginalItem?.obj as? Contact)?.urls?.find { it.url == url }
                val newURL = Url().apply {
                    this.url = url
                    this.type = ArrayList<String>().apply { add(type) }
                    this.id = origin?.id
                }
                newURLs.add(newURL)
            }
        }

        (mOriginalItem?.obj as? Contact)?.urls?.forEach { old ->
            if (!newURLs.any { it.id == old.id && old.id != null }) {
                newURLs.add(old.copy(delete = true))
            }
        }
    }

    /**
     * The same rebuild applied to addresses. A row counts when any of its six fields is non-blank,
     * and the original is matched by the first street line alone. Each type list is the spinner
     * type plus INTL, plus PREF for the default row: "Home" as default gives HOME, INTL, PREF.
     */
    private fun rebuildAddressList() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return
        val newAddresses = contact.addresses
        newAddresses.clear()

        for (i in 0 until binding.addressContainer.childCount) {
            val child = binding.addressContainer.getChildAt(i)
            val type = (child.findViewById<Spinner>(R.id.spinner).selectedItem as String).uppercase()
            val isPref = child.findViewById<RadioButton>(R.id.defaultRadio).isChecked
            val addr1 = child.findViewById<EditText>(R.id.address1).text.toString().trim()
            val addr2 = child.findViewById<EditText>(R.id.address2).text.toString().trim()
            val city = child.findViewById<EditText>(R.id.city).text.toString().trim()
            val state = child.findViewById<EditText>(R.id.state).text.toString().trim()
            val zip = child.findViewById<EditText>(R.id.zip).text.toString().trim()
            val country = child.findViewById<EditText>(R.id.country).text.toString().trim()

            if (addr1.isNotEmpty() || addr2.isNotEmpty() || city.isNotEmpty() || state.isNotEmpty() || zip.isNotEmpty() || country.isNotEmpty()) {
                val origin = (mOriginalItem?.obj as? Contact)?.addresses?.find { it.streetAddress == addr1 }
                val newAddr = Address().apply {
                    this.type = ArrayList<String>().apply {
                        add(type)
                        add("INTL")
                        if (isPref) add("PREF")
                    }
                    this.streetAddress = addr1
                    this.extendedAddress = addr2
                    this.city = city
                    this.state = state
                    this.postalCode = zip
                    this.country = country
                    this.id = origin?.id
                }
                newAddresses.add(newAddr)
            }
        }

        (mOriginalItem?.obj as? Contact)?.addresses?.forEach { old ->
            if (!newAddresses.any { it.id == old.id && old.id != null }) {
                newAddresses.add(old.copy(delete = true))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.contact_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save is enabled only when an item is loaded and it differs from the baseline or
     * mDefaultsFixed is set. Group management shows only for a contact that is not new. The
     * invalidateOptionsMenu calls throughout the class rerun this after edits.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.save_contact_or_group)?.isEnabled = (mEditItem != null && (mEditItem != mOriginalItem || mDefaultsFixed))
        menu.findItem(R.id.manage_groups)?.isVisible = (mEditItem is ContactWrapper && !(mEditItem as ContactWrapper).isNew)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save_contact_or_group -> {
                saveContactOrGroup()
                true
            }
            R.id.manage_groups -> {
                manageContactGroups()
                true
            }
            // The toolbar up arrow goes through the back dispatcher, so it gets the same
            // unsaved-changes check.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Starts the busy indicator, copies the form into the item and validates before sending. Every
     * validation failure clears the indicator and returns. Contacts get every section rebuilt
     * first, so the item matches the form even where no listener copied a change. The result
     * arrives through the observer in setupObservers.
     */
    private fun saveContactOrGroup() {
        binding.busyIndicator.isRefreshing = true
        
        if (mEditItem is ContactWrapper) {
            rebuildContactFields()
            rebuildEmailList()
            rebuildPhoneList()
            rebuildMessengerList()
            rebuildURLList()
            rebuildAddressList()
            val contact = mEditItem?.obj as Contact
            
            // At least one of the first, middle or last name is required.
            if (contact.firstName.isNullOrEmpty() && contact.middleName.isNullOrEmpty() && contact.lastName.isNullOrEmpty()) {
                UIUtils.showDialog("Error", "You must enter at least a name to save.")
                binding.busyIndicator.isRefreshing = false
                return
            }
            
            // Worked example: first "A", middle empty and last "B" give the display name "A B",
            // because empty parts are dropped before joining.
            if (contact.formattedName.isNullOrEmpty()) {
                contact.formattedName = listOfNotNull(contact.firstName, contact.middleName, contact.lastName).filter { it.isNotEmpty() }.joinToString(" ")
            }
            
            // Email Validation
            val emailValidator = EmailValidator.getInstance(true, true)
            contact.emails?.forEach { emailObj ->
                if (emailObj.email.isNotEmpty() && !emailValidator.isValid(emailObj.email)) {
                    Toast.makeText(this, "Please make sure all email addresses are valid", Toast.LENGTH_SHORT).show()
                    binding.busyIndicator.isRefreshing = false
                    return
                }
            }

            // New contacts are added; others are updated by id, using an empty id when the contact
            // has none.
            if (mEditItem != null && (mEditItem as ContactWrapper).isNew) {
                contactViewModel.addContact(contact)
            } else {
                val contactId = contact.id ?: ""
                contactViewModel.updateContact(contactId, contact)
            }
        } else if (mEditItem is GroupWrapper) {
            // A group needs only a non-empty trimmed name.
            rebuildGroupFields()
            val group = mEditItem?.obj as Group
            
            if (group.name.isNullOrEmpty()) {
                UIUtils.showDialog("Error", "You must enter a name for the group.")
                binding.busyIndicator.isRefreshing = false
                return
            }
            
            if (mEditItem != null && (mEditItem as GroupWrapper).isNew) {
                contactViewModel.addGroup(group)
            } else {
                val groupId = group.groupId ?: ""
                contactViewModel.updateGroup(groupId, group)
            }
        }
    }

    /**
     * Opens ContactListActivity with list_type 3 and the contact's current group names. The chosen
     * names come back under PICK_GROUPS.
     */
    private fun manageContactGroups() {
        val contact = mEditItem?.obj as? Contact ?: return
        val intent = Intent(this, ContactListActivity::class.java)
        intent.putExtra("list_type", 3)
        val groupNames = contact.groups?.map { it.name } ?: emptyList()
        intent.putStringArrayListExtra("group_names", ArrayList(groupNames))
        startActivityForResult(intent, PICK_GROUPS)
    }

    /**
     * Opens ContactListActivity with list_type 2 and the group's member ids. The chosen ids come
     * back under PICK_CONTACTS.
     */
    private fun manageGroupContacts() {
        val group = mEditItem?.obj as? Group ?: return
        val intent = Intent(this, ContactListActivity::class.java)
        intent.putExtra("list_type", 2)
        val contactIds = group.contactIds ?: emptyList()
        intent.putStringArrayListExtra("contact_ids", ArrayList(contactIds))
        startActivityForResult(intent, PICK_CONTACTS)
    }

    private fun canAddEmail(): Boolean {
        return binding.emailContainer.childCount == 0 || 
               (binding.emailContainer.getChildAt(binding.emailContainer.childCount - 1).findViewById<EditText>(R.id.text).text.isNotEmpty())
    }

    private fun canAddPhone(): Boolean {
        return binding.phoneContainer.childCount == 0 || 
               (binding.phoneContainer.getChildAt(binding.phoneContainer.childCount - 1).findViewById<EditText>(R.id.text).text.isNotEmpty())
    }

    private fun canAddMessenger(): Boolean {
        return binding.messengerContainer.childCount == 0 || 
               (binding.messengerContainer.getChildAt(binding.messengerContainer.childCount - 1).findViewById<EditText>(R.id.text).text.isNotEmpty())
    }

    private fun canAddURL(): Boolean {
        return binding.urlContainer.childCount == 0 || 
               (binding.urlContainer.getChildAt(binding.urlContainer.childCount - 1).findViewById<EditText>(R.id.text).text.isNotEmpty())
    }

    private fun canAddAddress(): Boolean {
        return binding.addressContainer.childCount == 0 || 
               (binding.addressContainer.getChildAt(binding.addressContainer.childCount - 1).findViewById<EditText>(R.id.address1).text.isNotEmpty())
    }

    /**
     * Starts the picker at the date in the field; empty or unparseable text falls back to today.
     * The picker's month is zero-based, as Calendar.set expects, and the formatter writes it back
     * one-based. Picking a date rewrites the field and copies both dates into the contact.
     */
    private fun showDatePicker(field: EditText) {
        val date = try {
            sABDateFormatter.parse(field.text.toString())
        } catch (e: Exception) {
            Date()
        }
        val cal = Calendar.getInstance()
        cal.time = date ?: Date()

        DatePickerDialog(this, { _, year, month, day ->
            val newCal = Calendar.getInstance()
            newCal.set(year, month, day)
            field.setText(sABDateFormatter.format(newCal.time))
            rebuildDates()
            invalidateOptionsMenu()
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Replaces each date list with a single entry of ordinal 0 taken from its field, or with an
     * empty list when the field is blank. Only one birthday and one anniversary therefore remain.
     */
    private fun rebuildDates() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return

        val bday = binding.birthdayField.text.toString().trim()
        contact.birthdays = if (bday.isNotEmpty()) {
            mutableListOf(Contact.BirthdayNew().apply {
                birthday = bday
                ordinal = 0
            })
        } else ArrayList()
        
        val anniversary = binding.anniversaryField.text.toString().trim()
        contact.anniversaries = if (anniversary.isNotEmpty()) {
            mutableListOf(Contact.AnniversaryNew().apply {
                this.anniversary = anniversary
                ordinal = 0
            })
        } else ArrayList()
    }

    /**
     * Copies the header fields into the contact, and the "Title: " item becomes an empty prefix.
     * For organization, title, spouse, family and note, non-blank text updates the first entry,
     * creating the list and entry when needed, while blank text clears the whole list. Company and
     * department share one organization entry, so either being non-blank keeps it. The method ends
     * by copying the dates.
     */
    private fun rebuildContactFields() {
        if (mPopulating) return
        val contact = mEditItem?.obj as? Contact ?: return

        val prefix = binding.prefixSpinner.selectedItem as? String
        contact.prefix = if (prefix == null || prefix == "Title: " || prefix.isEmpty()) "" else prefix
        
        contact.firstName = binding.firstNameField.text.toString().trim()
        contact.middleName = binding.middleNameField.text.toString().trim()
        contact.lastName = binding.lastNameField.text.toString().trim()
        contact.formattedName = binding.displayNameField.text.toString().trim()
        contact.nickname = binding.nickNameField.text.toString().trim()
        
        val company = binding.companyField.text.toString().trim()
        val dept = binding.departmentField.text.toString().trim()
        if (company.isNotEmpty() || dept.isNotEmpty()) {
            val org = contact.organizations?.firstOrNull() ?: Contact.OrganizationNew().also {
                if (contact.organizations == null) contact.organizations = ArrayList()
                contact.organizations.add(it)
            }
            org.companyName = company
            org.unitName = dept
        } else {
            contact.organizations?.clear()
        }
        
        val title = binding.jobTitleField.text.toString().trim()
        if (title.isNotEmpty()) {
            val t = contact.titles?.firstOrNull() ?: Contact.Title().also {
                if (contact.titles == null) contact.titles = ArrayList()
                contact.titles.add(it)
            }
            t.title = title
        } else {
            contact.titles?.clear()
        }
        
        val spouse = binding.spouseField.text.toString().trim()
        if (spouse.isNotEmpty()) {
            val s = contact.spouses?.firstOrNull() ?: Contact.SpouseNew().also {
                if (contact.spouses == null) contact.spouses = ArrayList()
                contact.spouses.add(it)
            }
            s.spouse = spouse
        } else {
            contact.spouses?.clear()
        }
        
        val family = binding.familyField.text.toString().trim()
        if (family.isNotEmpty()) {
            val f = contact.families?.firstOrNull() ?: Contact.FamilyNew().also {
                if (contact.families == null) contact.families = ArrayList()
                contact.families.add(it)
            }
            f.familyName = family
        } else {
            contact.families?.clear()
        }
        
        val notes = binding.notesField.text.toString().trim()
        if (notes.isNotEmpty()) {
            val n = contact.notes?.firstOrNull() ?: Contact.NoteNew().also {
                if (contact.notes == null) contact.notes = ArrayList()
                contact.notes.add(it)
            }
            n.note = notes
        } else {
            contact.notes?.clear()
        }
        
        rebuildDates()
    }

    private fun rebuildGroupFields() {
        if (mPopulating) return
        (mEditItem?.obj as? Group)?.let { group ->
            group.name = binding.groupNameField.text.toString().trim()
        }
    }

    /**
     * Non-OK results are ignored, except from cropping. In that case the uncropped temp file is
     * decoded, scaled to 100 by 100 and used as the photo, and then the file is removed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == CROP_IMAGE && mImageFile != null) {
                val photo = BitmapFactory.decodeFile(mImageFile?.absolutePath)
                (mEditItem as? ContactWrapper)?.setContactPhoto(BitmapUtils.getScaledBitmap(photo, 100, 100))
                prefillContactFields()
                mImageFile?.delete()
                mImageFile = null
            }
            return
        }

        when (requestCode) {
            CHOOSE_PHOTO -> {
                // The chosen document is copied into a fresh temp file so startCropIntent can
                // build a FileProvider URI for it. Any failure shows a dialog.
                data?.data?.let { uri ->
                    try {
                        mImageFile = File.createTempFile("P_" + System.currentTimeMillis() + "_", ".jpg", externalCacheDir)
                        contentResolver.openInputStream(uri)?.use { input ->
                            mImageFile?.let { file ->
                                FileOutputStream(file).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                        startCropIntent()
                    } catch (e: Exception) {
                        UIUtils.showDialog("Error", "Unable to process photo.")
                    }
                }
            }
            // The camera has already written into mImageFile, so cropping starts from that file.
            TAKE_PHOTO -> startCropIntent()
            CROP_IMAGE -> {
                // The crop screen returns the bitmap in the data extra, as return-data asks.
                // Without it the photo is left unchanged, and the temp file is removed in both
                // cases.
                val photo = data?.extras?.getParcelable<Bitmap>("data")
                if (photo != null) {
                    (mEditItem as? ContactWrapper)?.setContactPhoto(photo)
                    prefillContactFields()
                    invalidateOptionsMenu()
                }
                mImageFile?.delete()
                mImageFile = null
            }
            PICK_CONTACTS -> {
                // The picked ids replace the member list and are sorted by name through the
                // wrapper. The wrapper then refreshes its data before the list is redrawn.
                data?.getStringArrayListExtra("contact_ids")?.let { ids ->
                    (mEditItem?.obj as? Group)?.let { group ->
                        group.contactIds = ArrayList(ids)
                        if (mEditItem is GroupWrapper) {
                            (mEditItem as GroupWrapper).sortContactsByName()
                        }
                        mEditItem?.refreshData()
                        prefillGroupFields()
                    }
                }
            }
            PICK_GROUPS -> {
                // The group names from the picker rebuild the contact's groups. Each id is looked
                // up by name in ContactManager and stays null for a name it does not know.
                data?.getStringArrayListExtra("group_names")?.let { names ->
                    (mEditItem?.obj as? Contact)?.let { contact ->
                        val manager = ContactManager.singleton()
                        contact.groups = ArrayList(names.map { name ->
                            Contact.GroupNew().apply {
                                this.name = name
                                id = manager.getElnkGroupForName(name)?.obj?.groupId
                            }
                        })
                        prefillContactFields()
                        invalidateOptionsMenu()
                    }
                }
            }
        }
    }

    /**
     * Asks an external crop activity for a square 100 by 100 result, returned as bitmap data, with
     * read access to the temp file. When starting it throws, the file is used uncropped: it is
     * decoded, scaled to 100 by 100, set as the photo and deleted.
     */
    private fun startCropIntent() {
        val image = mImageFile ?: return
        try {
            val intent = Intent("com.android.camera.action.CROP")
            val photoUri = FileProvider.getUriForFile(this, "com.belrivik.myearthlink.fileprovider", image)
            intent.setDataAndType(photoUri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 100)
            intent.putExtra("outputY", 100)
            intent.putExtra("return-data", true)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, CROP_IMAGE)
        } catch (e: Exception) {
            val photo = BitmapFactory.decodeFile(image.absolutePath)
            (mEditItem as? ContactWrapper)?.setContactPhoto(BitmapUtils.getScaledBitmap(photo, 100, 100))
            prefillContactFields()
            image.delete()
            mImageFile = null
        }
    }

    /**
     * Watches text fields, and its container picks which list to rebuild. A null container marks a
     * header field, whose change rebuilds the contact fields or the group name. Every change
     * outside prefill also refreshes the menu.
     */
    private inner class EditTextWatcher(
        private val field: EditText?,
        private val container: LinearLayout?
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (mPopulating) return
            
            if (container != null) {
                when (container) {
                    binding.emailContainer -> rebuildEmailList()
                    binding.phoneContainer -> rebuildPhoneList()
                    binding.messengerContainer -> rebuildMessengerList()
                    binding.urlContainer -> rebuildURLList()
                    binding.addressContainer -> rebuildAddressList()
                }
            } else if (mEditItem is ContactWrapper) {
                rebuildContactFields()
            } else if (mEditItem is GroupWrapper) {
                rebuildGroupFields()
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Type spinner listener for list rows, which finds its list through the spinner's container
     * tag. Spinners report a selection without any tap when first laid out, and mPopulating keeps
     * that from counting during prefill.
     */
    private inner class SpinnerItemChangedListener(
        private val spinner: Spinner
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (mPopulating) return
            
            val container = spinner.getTag(R.id.container_reference) as? LinearLayout
            if (container != null) {
                when (container) {
                    binding.emailContainer -> rebuildEmailList()
                    binding.phoneContainer -> rebuildPhoneList()
                    binding.messengerContainer -> rebuildMessengerList()
                    binding.urlContainer -> rebuildURLList()
                    binding.addressContainer -> rebuildAddressList()
                }
            }
            invalidateOptionsMenu()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
