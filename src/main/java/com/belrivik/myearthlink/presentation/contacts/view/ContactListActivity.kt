/*
 * Shows contacts, groups or email addresses from ContactManager in a searchable list with a
 * tappable alphabetical side index, either for browsing or for picking entries to return to the
 * caller. The int extra under CONTACTS_LIST_TYPE, kept in mListType, selects the adapter, the item
 * source, the title, the index headers, the menu and the tap behaviour, so the branches on it in
 * each method have to stay in step. After ContactManager.refresh is started (in onCreate when
 * contact permission is held, after the permission is granted, or on pull-to-refresh),
 * mSpinnerRunnable polls isDownloading every second, then reloads the adapter items and rebuilds
 * the side index. The multi-select pickers hand back contact ids or group names through setResult
 * in end, and the browse modes can open ComposeActivity with the selected entries. Groups typed
 * into the new-group popup exist only in mUnsavedGroups and the adapter's local groups.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.PopupWindowCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.databinding.ContactListActivityBinding
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactListAdapter
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactPickerAdapter
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactsAdapterBase
import com.belrivik.myearthlink.presentation.contacts.adapter.GroupListAdapter
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.Constants
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable
import java.util.Locale

class ContactListActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemClickListener {

    /**
     * Defaults to the email picker but is overwritten from the intent in onCreate before any setup
     * method reads it.
     */
    private var mListType = CONTACTS_TYPE_EMAIL_PICKER
    /**
     * Set once in setupListView from ContactManager. Its concrete class depends on the mode, and
     * later code reaches it through as? casts, so a mismatched class makes that branch do nothing
     * instead of throwing.
     */
    private var mContactListAdapter: ContactsAdapterBase<*>? = null
    private var mIsElnk = false
    /**
     * Groups named by the caller or typed into the popup that getElnkGroupForName does not find.
     * Each is wrapped as GroupWrapper(Group(name)), given to the adapter as a local group, and
     * selected so that its name comes back from end.
     */
    private val mUnsavedGroups = mutableListOf<GroupWrapper>()
    private val contactViewModel: ContactViewModel by viewModel()
    /**
     * Inflated at the start of onCreate. mSpinnerRunnable and every listener read it, so none of
     * them may run before onCreate assigns it.
     */
    private lateinit var binding:ContactListActivityBinding

    // Polls the download state every second until contacts finish downloading, then refreshes the list
    private val mSpinnerRunnable = object : Runnable {
        // Each post starts its own chain that keeps re-posting itself on the spinner view with a
        // 1000 ms delay. setupSpinner and the refresh listener both post, so two chains can run at
        // once, and each one stops when the flag clears. The search box stays disabled until the
        // items and the side index have been rebuilt from the finished download.
        override fun run() {
            if (ContactManager.singleton().isDownloading) {
                if (!binding.contactSpinner.isRefreshing) {
                    binding.contactSpinner.isRefreshing = true
                }
                binding.contactSearch.isEnabled = false
                binding.contactSpinner.postDelayed(this, 1000L)
                return
            }
            if (binding.contactSpinner.isRefreshing) {
                binding.contactSpinner.isRefreshing = false
            }
            refreshAdapter()
            resetDisplayIndex()
            binding.contactSearch.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait only on configurations whose portrait_only resource is
        // true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ContactListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back goes through end(true), which finishes without calling setResult, so the caller
        // receives the default cancelled result.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                end(true)
            }
        })
        setSupportActionBar(binding.toolbar)
        // Same outcome as end(true), because the cancelled path does nothing but finish.
        binding.backBtn.setOnClickListener { finish() }
        // Both extras are read before the setup calls because those calls branch on mListType.
        mListType = intent.getIntExtra(CONTACTS_LIST_TYPE, CONTACTS_TYPE_EMAIL_PICKER)
        mIsElnk = intent.getBooleanExtra(EXTRA_CONTACT_ELNK, false)
        // setupListView must run before setupSearch and setupSpinner, since the text watcher and
        // the polling runnable use mContactListAdapter.
        setupListView()
        setupSearch()
        setupSpinner()
        updateTitle()
        // Without contact permission, the refresh is deferred to onRequestPermissionsResult. The
        // polling runnable is already posted, so the list is still filled from whatever
        // ContactManager currently holds.
        if (!AndroidUtils.checkIfContactPermissionGranted(this)) {
            AndroidUtils.requestContactPermission(this)
            return
        }
        ContactManager.singleton().refresh()
    }

    private fun setupSpinner() {
        binding.contactSpinner.isEnabled = true
        // A pull restarts loading and clears the search. Clearing the text fires afterTextChanged
        // with empty text, which resets the adapter filter. Search stays disabled until the
        // polling runnable turns it back on.
        binding.contactSpinner.setOnRefreshListener {
            ContactManager.singleton().refresh()
            binding.contactSpinner.post(mSpinnerRunnable)
            binding.contactSearch.setText(null)
            binding.contactSearch.clearFocus()
            binding.contactSearch.isEnabled = false
        }
        // Polls at once so that a download already in progress shows the spinner.
        binding.contactSpinner.post(mSpinnerRunnable)
        binding.contactSpinner.setViewToTrack(binding.listContacts)
    }

    private fun setupSearch() {
        // Focused: the hint is removed, text is left-aligned and the cancel button is shown at
        // wrap_content width. Unfocused: the hint returns, the text is centred only when the box
        // is empty, and the cancel button collapses to width 0.
        binding.contactSearch.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            val editText = view as EditText
            if (hasFocus) {
                editText.hint = null
                editText.gravity = Gravity.NO_GRAVITY
                binding.cancelSearch.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cancelSearch.visibility = View.VISIBLE
                UIUtils.showKeyboard(binding.contactSearch)
            } else {
                editText.hint = getString(R.string.search_hint)
                val editable = editText.text
                if (editable.isEmpty()) {
                    editText.gravity = Gravity.CENTER
                }
                binding.cancelSearch.layoutParams.width = 0
                binding.cancelSearch.visibility = View.INVISIBLE
            }
        }
        binding.contactSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // No adapter means nothing to filter. Non-empty text jumps the list to the top
                // before the adapter's Filter runs, which Android performs asynchronously.
                val contactListAdapterBase = mContactListAdapter ?: return
                if (editable != null && editable.isNotEmpty()) {
                    binding.listContacts.setSelection(0)
                }
                contactListAdapterBase.filter.filter(editable)
            }
        })
        // Clearing the text resets the filter, and dropping focus lets the focus listener restore
        // the hint and the centring.
        binding.cancelSearch.setOnClickListener {
            binding.contactSearch.setText(null)
            binding.contactSearch.clearFocus()
            UIUtils.hideKeyboard(this)
        }
    }

    private fun setupListView() {
        val singleton = ContactManager.singleton()
        // Picks the adapter for the mode. The else branch covers the email picker and any value
        // outside 0 to 5.
        when (mListType) {
            CONTACTS_TYPE_CONTACTS -> mContactListAdapter = singleton.getContactListAdapter(
                this
            ) as ContactsAdapterBase<*>
            CONTACTS_TYPE_GROUPS -> mContactListAdapter = singleton.getGroupListAdapter(
                this
            ) as ContactsAdapterBase<*>
            CONTACTS_TYPE_CONTACTS_PICKER -> {
                val contactPickerAdapter = singleton.getElnkContactListAdapter(this)
                // Preselects the contacts whose ids the caller passed. Ids that getContactForId
                // cannot resolve are silently dropped.
                val extraContactIds = intent.getStringArrayListExtra(KEY_CONTACT_IDS)
                if (extraContactIds != null) {
                    val contacts = mutableListOf<ContactWrapper>()
                    for (id in extraContactIds) {
                        val contact = singleton.getContactForId(id)
                        if (contact != null) {
                            contacts.add(contact)
                        }
                    }
                    contactPickerAdapter.setSelectedContacts(contacts)
                }
                // Each checkbox change calls invalidateOptionsMenu so that onPrepareOptionsMenu
                // recomputes the menu items.
                contactPickerAdapter.setOnCheckboxListener {
                    invalidateOptionsMenu()
                }

                mContactListAdapter = contactPickerAdapter as ContactsAdapterBase<*>
            }
            CONTACTS_TYPE_GROUPS_PICKER -> {
                val groupPickerAdapter = singleton.getElnkGroupListAdapter(this)
                // Unknown names still end up selected. Example: names [Family, Team] with only
                // Family known creates a new wrapper for Team, so mUnsavedGroups becomes [Team]
                // and both are selected. A repeated unknown name creates a separate wrapper each
                // time.
                val extraGroupNames = intent.getStringArrayListExtra(KEY_GROUP_NAMES)
                if (extraGroupNames != null) {
                    val groups = mutableListOf<GroupWrapper>()
                    for (name in extraGroupNames) {
                        var group = singleton.getElnkGroupForName(name)
                        if (group == null) {
                            val newGroup = Group(name)
                            group = GroupWrapper(newGroup)
                            mUnsavedGroups.add(group)
                        }
                        groups.add(group)
                    }
                    // Local groups are handed over before the selection, so the adapter already
                    // holds the unsaved groups being selected.
                    groupPickerAdapter.setLocalGroups(mUnsavedGroups)
                    groupPickerAdapter.setSelectedGroups(groups)
                }
                groupPickerAdapter.setOnCheckboxListener {
                    invalidateOptionsMenu()
                }
                mContactListAdapter = groupPickerAdapter as ContactsAdapterBase<*>
            }
            CONTACTS_TYPE_CONTACT_PICKER -> {
                // The single-contact picker reuses the contact list adapter, called with an extra
                // false argument.
                mContactListAdapter = singleton.getContactListAdapter(
                    this,
                    false
                ) as ContactsAdapterBase<*>
            }
            else -> mContactListAdapter = singleton.getContactPickerAdapter(
                this
            ) as ContactsAdapterBase<*>
        }

        // Any adapter that is a ContactListAdapter, GroupListAdapter or ContactPickerAdapter gets
        // a checkbox listener that invalidates the menu. This is how the browse and email modes
        // keep Compose and Done up to date.
        if (mContactListAdapter != null) {
            when (mContactListAdapter) {
                is ContactListAdapter -> {
                    (mContactListAdapter as ContactListAdapter).setOnCheckboxListener {
                        invalidateOptionsMenu()
                    }
                }
                is GroupListAdapter -> {
                    (mContactListAdapter as GroupListAdapter).setOnCheckboxListener {
                        invalidateOptionsMenu()
                    }
                }
                is ContactPickerAdapter -> {
                    (mContactListAdapter as ContactPickerAdapter).setOnCheckboxListener {
                        invalidateOptionsMenu()
                    }
                }
            }
        }
        binding.listContacts.adapter = mContactListAdapter
        // Row taps are routed to onItemClick.
        binding.listContacts.setOnItemClickListener(this)
    }

    @Suppress("UNCHECKED_CAST")
    private fun refreshAdapter() {
        val singleton = ContactManager.singleton()
        // Must use the same mode-to-source mapping as setupListView and indexHeaders. The
        // single-contact picker shares the contact list items.
        val items = when (mListType) {
            CONTACTS_TYPE_CONTACTS, CONTACTS_TYPE_CONTACT_PICKER -> singleton.contactListItems
            CONTACTS_TYPE_GROUPS -> singleton.groupListItems
            CONTACTS_TYPE_CONTACTS_PICKER -> singleton.elnkContactListItems
            CONTACTS_TYPE_GROUPS_PICKER -> singleton.elnkGroupListItems
            else -> singleton.contactPickerItems
        }.toMutableList()
        (mContactListAdapter as? ContactsAdapterBase<ContactManager.FilterableContact>)
            ?.setItems(items as MutableList<ContactManager.FilterableContact>)
    }

    private fun updateTitle() {
        val title: String = when (mListType) {
            CONTACTS_TYPE_CONTACTS -> "My Contacts"
            CONTACTS_TYPE_GROUPS -> "My Groups"
            CONTACTS_TYPE_CONTACTS_PICKER -> "Choose Contacts"
            CONTACTS_TYPE_GROUPS_PICKER -> "Choose Groups"
            CONTACTS_TYPE_CONTACT_PICKER -> "Choose Contact"
            else -> "Choose Emails"
        }
        // Must run after setSupportActionBar in onCreate, otherwise supportActionBar is null and
        // no title is set.
        supportActionBar?.title = title
    }

    /**
     * Returns null only for mode values outside 0 to 5, which leaves the side index empty. Modes
     * share headers where they share item sources.
     */
    private val indexHeaders: Array<String>?
        get() = when (mListType) {
            CONTACTS_TYPE_CONTACTS, CONTACTS_TYPE_CONTACT_PICKER -> ContactManager.singleton().contactsDisplayHeaders
            CONTACTS_TYPE_GROUPS -> ContactManager.singleton().groupsDisplayHeaders
            CONTACTS_TYPE_CONTACTS_PICKER -> ContactManager.singleton().elnkContactsDisplayHeaders
            CONTACTS_TYPE_GROUPS_PICKER -> ContactManager.singleton().elnkGroupsDisplayHeaders
            CONTACTS_TYPE_EMAIL_PICKER -> ContactManager.singleton().emailDisplayHeaders
            else -> null
        }

    private fun resetDisplayIndex() {
        ContactManager.singleton()
        val headers = indexHeaders
        // Existing letters are removed first, so repeated refreshes do not stack duplicate index
        // entries.
        binding.sideIndex.removeAllViews()
        if (headers != null) {
            for (header in headers) {
                val indexView = layoutInflater.inflate(
                    R.layout.contact_list_side_index_item,
                    binding.sideIndex,
                    false
                ) as TextView
                indexView.text = header
                indexView.tag = header
                // Each letter view routes taps to onClick, and its text is the letter that onClick
                // looks up.
                indexView.setOnClickListener(this)
                binding.sideIndex.addView(indexView)
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the side-index TextViews use this listener. The tapped letter picks a list position
        // from ContactManager for the current mode.
        if (v !is TextView) return

        val letter = v.text.toString()
        val singleton = ContactManager.singleton()
        val indexOfFirstContactItem = when (mListType) {
            CONTACTS_TYPE_CONTACTS, CONTACTS_TYPE_CONTACT_PICKER -> singleton.indexOfFirstContactItemBeginningWith(letter)
            CONTACTS_TYPE_GROUPS -> singleton.indexOfFirstGroupItemBeginningWith(letter)
            CONTACTS_TYPE_EMAIL_PICKER -> singleton.indexOfFirstEmailItemBeginningWith(letter)
            CONTACTS_TYPE_CONTACTS_PICKER -> singleton.indexOfFirstElnkContactItemBeginningWith(
                letter
            )
            CONTACTS_TYPE_GROUPS_PICKER -> singleton.indexOfFirstElnkGroupItemBeginningWith(letter)
            else -> -1
        }

        // -1 means nothing starts with that letter, and the list is left where it is. Example:
        // tapping M in contacts mode when indexOfFirstContactItemBeginningWith returns 42 scrolls
        // to row 42 and takes focus off the search box.
        if (indexOfFirstContactItem != -1) {
            binding.listContacts.setSelection(indexOfFirstContactItem)
            binding.contactSearch.clearFocus()
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        binding.contactSearch.clearFocus()
        val item = adapterView?.getItemAtPosition(position)
        // Header rows are ignored in the browse modes and in the single-contact picker. The
        // multi-select modes pass the tapped row to the adapter as a checkbox click.
        when (mListType) {
            CONTACTS_TYPE_CONTACTS -> {
                val contactWrapper = item as ContactWrapper
                if (!contactWrapper.isHeader) {
                    contactWrapper.finishLoading()
                    val intent = Intent(this, ContactDetailsActivity::class.java)
                    // DetailType 0 marks a contact, whose id is passed as DetailId. The groups
                    // branch sends 1 with the groupId.
                    intent.putExtra("DetailType", 0)
                    intent.putExtra("DetailId", contactWrapper.obj?.id)
                    startActivity(intent)
                }
            }
            CONTACTS_TYPE_GROUPS -> {
                val groupWrapper = item as GroupWrapper
                if (!groupWrapper.isHeader) {
                    groupWrapper.finishLoading()
                    val intent = Intent(this, ContactDetailsActivity::class.java)
                    intent.putExtra("DetailType", 1)
                    intent.putExtra("DetailId", groupWrapper.obj?.groupId)
                    startActivity(intent)
                }
            }
            CONTACTS_TYPE_CONTACT_PICKER -> {
                val cWrapper = mContactListAdapter!!.getItem(position) as ContactWrapper
                if (cWrapper.isHeader) return
                val contactId = cWrapper.obj?.id
                // The single-contact picker opens the edit screen for the tapped contact, forwards
                // the caller's ADDITIONAL_EMAIL_INFO extra as EmailId, and finishes without
                // setting a result.
                val intent = Intent(this, ContactEditActivity::class.java)
                intent.putExtra("EditType", 0)
                intent.putExtra("EditId", contactId)
                intent.putExtra("EmailId", this.intent.getStringExtra(ADDITIONAL_EMAIL_INFO))
                startActivity(intent)
                finish()
            }
            CONTACTS_TYPE_CONTACTS_PICKER -> {
                // If the adapter is not of the cast class, the tap does nothing.
                view?.let {
                    (mContactListAdapter as? ContactListAdapter)?.simulateCheckboxClick(it)
                }
            }
            CONTACTS_TYPE_GROUPS_PICKER -> {
                view?.let {
                    (mContactListAdapter as? GroupListAdapter)?.simulateCheckboxClick(it)
                }
            }
            else -> {
                view?.let {
                    (mContactListAdapter as? ContactPickerAdapter)?.simulateCheckboxClick(it)
                }
            }
        }
    }


    //region Menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // The browse modes get the contact_list menu, and the multi-select and email pickers get
        // menu_contact_picker. The single-contact picker inflates no menu.
        when (mListType) {
            CONTACTS_TYPE_CONTACTS,
            CONTACTS_TYPE_GROUPS -> menuInflater.inflate(R.menu.contact_list, menu)

            CONTACTS_TYPE_CONTACTS_PICKER,
            CONTACTS_TYPE_GROUPS_PICKER,
            CONTACTS_TYPE_EMAIL_PICKER -> menuInflater.inflate(R.menu.menu_contact_picker, menu)
        }

        return true
    }


    /**
     * Re-run after every invalidateOptionsMenu. Which menu was inflated is detected by which item
     * ids are present: done and newGroup mean the picker menu, and compose_email means the browse
     * menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val doneItem = menu.findItem(R.id.done)
        val newGroupItem = menu.findItem(R.id.newGroup)
        val sendEmailItem = menu.findItem(R.id.compose_email)

        menu.findItem(R.id.new_contact)?.let { newContactItem ->
            val shouldSync = PrefsManager.getShouldSyncElinkContacts(false)
            newContactItem.isEnabled = shouldSync
            newContactItem.icon?.mutate()?.apply { alpha = if (shouldSync) 255 else 50 }
        }

        if (doneItem != null && newGroupItem != null) {
            newGroupItem.isVisible = false

            when (mListType) {
                CONTACTS_TYPE_EMAIL_PICKER -> {
                    doneItem.isVisible = true
                    // Done is enabled only with at least one checked contact. Alpha 0x32 is 50,
                    // matching the dimming used elsewhere.
                    doneItem.isEnabled = (mContactListAdapter as? ContactPickerAdapter)?.getCheckedContacts()?.size?.let { it > 0 } ?: false
                    doneItem.icon?.apply {
                        mutate().alpha = if (doneItem.isEnabled) 0xff else 0x32
                    }
                }

                CONTACTS_TYPE_CONTACTS_PICKER -> {
                    doneItem.isVisible = true
                    // Done is always enabled in these two pickers, so an empty selection can be
                    // returned.
                    doneItem.isEnabled = true
                }

                CONTACTS_TYPE_GROUPS_PICKER -> {
                    doneItem.isVisible = true
                    doneItem.isEnabled = true
                    // Creating a new group is offered only while picking groups.
                    newGroupItem.isVisible = true
                }

                else -> doneItem.isVisible = false
            }
        } else if (sendEmailItem != null) {
            // Compose is enabled only with a non-empty selection. Any other mode leaves it
            // disabled.
            var sendEnabled = false
            when (mListType) {
                CONTACTS_TYPE_CONTACTS -> {
                    val selectedContacts = (mContactListAdapter as? ContactListAdapter)?.getSelectedContacts()
                    sendEnabled = selectedContacts != null && selectedContacts.isNotEmpty()
                }
                CONTACTS_TYPE_GROUPS -> {
                    val selectedGroups = (mContactListAdapter as? GroupListAdapter)?.getSelectedGroups()
                    sendEnabled = selectedGroups != null && selectedGroups.isNotEmpty()
                }
            }

            sendEmailItem.isEnabled = sendEnabled
            sendEmailItem.icon?.let {
                val drawable = it.mutate()
                drawable.alpha = if (sendEnabled) 255 else 50
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                end(true)
                return true
            }

            R.id.new_contact -> {
                val intent = Intent(this, ContactEditActivity::class.java)
                // From the groups screen the edit screen opens with EditType 1. Otherwise it opens
                // with 0.
                val editType = if(mListType == CONTACTS_TYPE_GROUPS) 1 else 0
                intent.putExtra("EditType", editType)
                startActivity(intent)
                return true
            }

            R.id.newGroup -> {
                showNewGroupPopup()
                return true
            }

            R.id.done -> {
                end(false)
                return true
            }

            R.id.compose_email -> {
                val pickerItems: MutableList<ABPickerItem> = ArrayList()
                val selectedItems: MutableList<ABWrapperBase<*>> = ArrayList()
                // The selection is read and then cleared in the adapter before the compose screen
                // opens, so the list shows nothing selected afterwards. invalidateOptionsMenu
                // below then disables Compose.
                when (mListType) {
                    CONTACTS_TYPE_CONTACTS -> {
                        val contactListAdapter = mContactListAdapter as? ContactListAdapter
                        contactListAdapter?.let {
                            selectedItems.addAll(contactListAdapter.getSelectedContacts())
                            contactListAdapter.clearSelectedContacts()
                        }
                    }
                    CONTACTS_TYPE_GROUPS -> {
                        val groupListAdapter = mContactListAdapter as? GroupListAdapter
                        groupListAdapter?.let {
                            selectedItems.addAll(groupListAdapter.getSelectedGroups())
                            groupListAdapter.clearSelectedGroups()
                        }
                    }
                }
                // An item whose processing throws is left out, and the loop continues. Compose
                // still opens even when the list ends up empty.
                if (selectedItems.isNotEmpty()) {
                    for (next in selectedItems) {
                        try {
                            next.finishLoading()
                            if (next is ContactWrapper) {
                                val contactWrapper = next
                                // A contact is added only if it has at least one email and a
                                // non-empty best address, which is used as the recipient.
                                if (!contactWrapper.isHeader && contactWrapper.containsAtLeastOneEmail()) {
                                    val personName = contactWrapper.name
                                    val bestEmailAddress = contactWrapper.bestEmailAddress
                                    if (bestEmailAddress != null && bestEmailAddress.isNotEmpty()) {
                                        pickerItems.add(
                                            ABPickerItem(
                                                ABPickerItem.ITEM_TYPE_CONTACT,
                                                personName,
                                                bestEmailAddress,
                                                contactWrapper.obj?.id
                                            )
                                        )
                                    }
                                }
                            } else if (next is GroupWrapper) {
                                val group = next.obj
                                // A group becomes a single entry whose detail text is its member
                                // count. Example: 3 contact ids give "3 contacts". Locale.US keeps
                                // the digits ASCII.
                                val size = group?.contactIds?.size ?: 0
                                pickerItems.add(
                                    ABPickerItem(
                                        ABPickerItem.ITEM_TYPE_GROUP,
                                        group?.name ?: "",
                                        String.format(Locale.US, "%d contacts", *arrayOf<Any>(size)),
                                        group?.groupId
                                    )
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                // The intent is built with the application context but started from this activity.
                val context: Context = MyEarthLink.appContext
                val intent = Intent(context, ComposeActivity::class.java)
                intent.putExtra("compose_type", 0)
                intent.putExtra(
                    "contact_data", ArrayList(pickerItems) as Serializable
                )
                startActivity(intent)
                invalidateOptionsMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Refresh and polling start only for the contacts permission request and only when the
        // first result is granted. A denial leaves the refresh unstarted.
        if (requestCode == Constants.PERMISSION_REQUEST_READ_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactManager.singleton().refresh()
            binding.contactSpinner.post(mSpinnerRunnable)
        }
    }
    //endregion

    //region Contact Group Logic
    private fun showNewGroupPopup() {
        // The popup is anchored to the newGroup action view. If no such view is found, nothing is
        // shown.
        val buttonView = findViewById<View>(R.id.newGroup) ?: return
        val popupView = layoutInflater.inflate(R.layout.group_name_popup, null)
        // Width is 325 dp converted to pixels, and -2 is WRAP_CONTENT for the height. Focusable
        // true lets the name field receive the keyboard.
        val popupWindow = PopupWindow(popupView, AndroidUtils.dpToPx(325), -2, true)
        popupWindow.isOutsideTouchable = false
        // Touches outside popupView are consumed. Together with isOutsideTouchable false, the
        // popup closes only through its buttons or the IME Done action.
        popupWindow.setTouchInterceptor { _: View?, event: MotionEvent ->
            !UIUtils.isPointInsideView(
                event.rawX,
                event.rawY,
                popupView
            )
        }
        val groupNameText = popupView.findViewById<EditText>(R.id.newGroupName)
        groupNameText.filters = arrayOf<InputFilter>(UIUtils.EmojiFilter)
        // IME Done does the same as the accept button. Other actions return false so that default
        // handling proceeds.
        groupNameText.setOnEditorActionListener { _, id, _ ->
            when (id) {
                EditorInfo.IME_ACTION_DONE -> {
                    createUnsavedGroup(groupNameText.text.toString())
                    popupWindow.dismiss()
                    return@setOnEditorActionListener true
                }
                else -> {}
            }
            false
        }

        popupView.findViewById<View>(R.id.acceptButton).setOnClickListener {
            createUnsavedGroup(groupNameText.text.toString())
            popupWindow.dismiss()
        }

        popupView.findViewById<View>(R.id.cancelButton).setOnClickListener {
            popupWindow.dismiss()
        }

        PopupWindowCompat.showAsDropDown(popupWindow, buttonView, 0, 0, Gravity.START)
    }

    /**
     * Only an empty string is rejected. A name of spaces passes because it is not trimmed.
     */
    private fun createUnsavedGroup(name: String) {
        if (name.isEmpty()) {
            return
        }
        // Works only when the adapter is a GroupListAdapter, that is, in the groups picker.
        val adapter = mContactListAdapter as? GroupListAdapter ?: return
        var group = ContactManager.singleton().getElnkGroupForName(name)
        if (group == null) {
            // Unsaved groups are matched ignoring case. Example: typing team when Team is already
            // unsaved reuses that wrapper, shows the warning and adds no duplicate.
            group =
                mUnsavedGroups.firstOrNull { it.name.equals(name, ignoreCase = true) }
        }
        val selected = adapter.getSelectedGroups()
        if (group == null) {
            group = GroupWrapper(Group(name))
            mUnsavedGroups.add(group)
        } else {
            UIUtils.showDialog("Warning", "The group \"$name\" already exists. It has been selected for you.")
        }
        // The group is added to the selection only if the selection does not already contain it.
        if (!selected.contains(group)) {
            selected.add(group)
        }
        adapter.setSelectedGroups(selected)

        // A copy of the unsaved list is handed over, and notifyDataSetChanged redraws the rows
        // with the new group and its selection.
        adapter.setLocalGroups(ArrayList(mUnsavedGroups))
        adapter.notifyDataSetChanged()
    }

    /**
     * With cancelled true, the activity only finishes, and the caller receives the default
     * cancelled result. The single-contact picker and the browse modes never set a result here.
     */
    fun end(cancelled: Boolean) {
        if (!cancelled) {
            val intent = Intent()
            when (mListType) {
                CONTACTS_TYPE_EMAIL_PICKER -> {
                    val adapter =
                        mContactListAdapter as? ContactPickerAdapter
                    val checkedContacts = adapter?.getCheckedContacts()
                    // RESULT_OK is set only when something is checked. Otherwise the caller sees a
                    // cancel.
                    if (checkedContacts != null && checkedContacts.isNotEmpty()) {
                        intent.putExtra(KEY_CONTACT_IDS, checkedContacts as Serializable)
                        setResult(RESULT_OK, intent)
                    }
                }
                CONTACTS_TYPE_CONTACTS_PICKER -> {
                    val adapter =
                        mContactListAdapter as? ContactListAdapter
                    val selected = adapter?.getSelectedContacts()
                    if (selected != null) {
                        val contactIds = mutableListOf<String>()
                        for (obj in selected) {
                            // An entry whose object is not a Contact, or whose id is null, is
                            // returned as an empty string, so the list stays one-to-one with the
                            // selection. RESULT_OK is set even for an empty selection.
                            contactIds.add((obj.obj as? Contact)?.id.orEmpty())
                        }
                        intent.putStringArrayListExtra(KEY_CONTACT_IDS, ArrayList(contactIds))
                        setResult(RESULT_OK, intent)
                    }
                }
                CONTACTS_TYPE_GROUPS_PICKER -> {
                    val adapter =
                        mContactListAdapter as? GroupListAdapter
                    val selected = adapter?.getSelectedGroups()
                    if (selected != null) {
                        val groupNames = mutableListOf<String>()
                        for (obj in selected) {
                            // Names are returned rather than ids, and they include groups created
                            // in this screen that exist only in mUnsavedGroups.
                            groupNames.add((obj.obj as? Group)?.name.orEmpty())
                        }
                        intent.putStringArrayListExtra(KEY_GROUP_NAMES, ArrayList(groupNames))
                        setResult(RESULT_OK, intent)
                    }
                }
            }
        }
        finish()
    }

    companion object {
        /**
         * Mode codes 0 to 5 for the CONTACTS_LIST_TYPE extra. CONTACTS_TYPE_CONTACT_LIST and
         * CONTACTS_TYPE_GROUP_LIST share the values 0 and 1, so they select the same modes as
         * CONTACTS and GROUPS.
         */
        const val CONTACTS_TYPE_CONTACTS = 0
        const val CONTACTS_TYPE_GROUPS = 1
        const val CONTACTS_TYPE_CONTACTS_PICKER = 2
        const val CONTACTS_TYPE_GROUPS_PICKER = 3
        const val CONTACTS_TYPE_EMAIL_PICKER = 4
        const val CONTACTS_TYPE_CONTACT_PICKER = 5
        const val CONTACTS_TYPE_CONTACT_LIST = 0
        const val CONTACTS_TYPE_GROUP_LIST = 1
        const val CONTACTS_LIST_TYPE = "list_type"
        const val KEY_CONTACT_ID = "contact_id"
        /**
         * Used both as the input preselection for the contacts picker and as the result key for
         * the contacts and email pickers.
         */
        const val KEY_CONTACT_IDS = "contact_ids"
        const val KEY_GROUP_NAMES = "group_names"
        const val EXTRA_CONTACT_ELNK = "extra_contact_elnk"
        const val ADDITIONAL_EMAIL_INFO = "additional_email_info"
    }
}
