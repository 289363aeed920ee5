package com.belrivik.myearthlink.managers

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.domain.repository.ContactRepository
import com.belrivik.myearthlink.domain.usecase.ContactUseCase
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactListAdapter
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactPickerAdapter
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactsAdapterBase
import com.belrivik.myearthlink.presentation.contacts.adapter.GroupListAdapter
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.ui.AutoResizeTextView
import com.belrivik.myearthlink.ui.ELRoundedImageView
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.SortedInsertArrayList
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import ru.rambler.libs.swipe_layout.SwipeLayout

/**
 * Manages contacts from both the Device AND the AddressBook.  Imports the Device by default, and
 * Imports contacts from the EarthLink Address Book if the user has now selected that option via
 * PrefsManager and if the user is logged in via AILoginManager.
 *
 * Leverages the Thread API to also rebuild the Contact/Group List headers without taking CPU cycles
 * from the  UI Thread.
 *
 * Uses Kotlin Coroutines for the networking part.
 */
class ContactManager private constructor() {

    // Singleton instance
    companion object {
        private val TAG = "ContactManager"

        const val DEVICE_CONTACT_PREFIX = "DEV"
        const val CALLBACK = "callback"
        /**
         * Request codes are spaced 100 apart: 100, 200 and so on up to 800 for
         * GET_CONTACT_DETAILS.
         */
        const val REFRESH_ELNK_AB = 100
        const val ADD_CONTACTS = REFRESH_ELNK_AB + 100
        const val UPDATE_CONTACTS = ADD_CONTACTS + 100
        const val DELETE_CONTACTS = UPDATE_CONTACTS + 100
        const val ADD_GROUPS = DELETE_CONTACTS + 100
        const val UPDATE_GROUPS = ADD_GROUPS + 100
        const val DELETE_GROUPS = UPDATE_GROUPS + 100
        const val GET_CONTACT_DETAILS = DELETE_GROUPS + 100
        const val AB_DATA = "ab_data"

        private const val INITIAL_HEADER_COUNT = 27
        private var UI_REFRESH_THRESHOLD = 1211
        private const val DOWNLOAD_BATCH_SIZE = 500

        private var sSingleton: ContactManager? = null // Singleton Instance
        /**
         * Decoded once when the companion is initialised and shared by every row that lacks a
         * thumbnail.
         */
        @JvmField val sGenericContactPhoto: Bitmap =
            BitmapFactory.decodeResource(MyEarthLink.appContext.resources, R.drawable.generic_contact)
        @JvmField val sGenericGroupPhoto: Bitmap =
            BitmapFactory.decodeResource(MyEarthLink.appContext.resources, R.drawable.generic_group)

        /**
         * Grab the original contact manager or create if not created yet.
         *
         * @return Instance to this ContactManager
         */
        @JvmStatic
        fun singleton(): ContactManager {
            return sSingleton ?: synchronized(this) {
                sSingleton ?: ContactManager().also { sSingleton = it }
            }
        }
    }

    // ==================== KOIN DEPENDENCY INJECTION ====================

    private val contactUseCase: ContactUseCase by lazy {
        // Resolved lazily, so Koin is queried on first use, not at construction.
        GlobalContext.get().get<ContactUseCase>(ContactUseCase::class)
    }

    private val contactRepository: ContactRepository by lazy {
        GlobalContext.get().get<ContactRepository>(ContactRepository::class)
    }

    // Coroutine scope for managing network calls
    private val mManagerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ==================== CONTACT AND GROUP DATA STRUCTURES ====================
    internal val mElnkContactMap = HashMap<String, ContactWrapper>(1000) // EarthLink contacts (with keys)
    internal val mElnkGroupMap = HashMap<String, GroupWrapper>(1000) // EarthLink groups (with keys)
    
    // Note: These use String keys for O(1) lookup by contact ID string
    private val mDeviceContactMap = HashMap<String, ContactWrapper>(1000) // Device contacts (with keys)
    private val mDeviceGroupMap = HashMap<String, GroupWrapper>(1000) // Device groups (with keys)

    // Stuff to build headers
    private val mHeaderLock = Any()
    private val mContactHeaders = Collections.synchronizedList(ArrayList<ContactWrapper>(INITIAL_HEADER_COUNT))
    private val mElnkContactHeaders = Collections.synchronizedList(ArrayList<ContactWrapper>(INITIAL_HEADER_COUNT))
    private val mGroupHeaders = Collections.synchronizedList(ArrayList<GroupWrapper>(INITIAL_HEADER_COUNT))
    private val mElnkGroupHeaders = Collections.synchronizedList(ArrayList<GroupWrapper>(INITIAL_HEADER_COUNT))
    private val mPickerHeaders = Collections.synchronizedList(SortedInsertUniqueArrayList<ABPickerItem>(INITIAL_HEADER_COUNT))
    private val mContactDisplayHeaders = Collections.synchronizedList(ArrayList<String>())
    private val mElnkContactDisplayHeaders = Collections.synchronizedList(ArrayList<String>())
    private val mGroupDisplayHeaders = Collections.synchronizedList(ArrayList<String>())
    private val mElnkGroupDisplayHeaders = Collections.synchronizedList(ArrayList<String>())
    private val mPickerDisplayHeaders = Collections.synchronizedList(ArrayList<String>())

    // List Adapters
    private var mContactListAdapter: ContactListAdapter? = null
    private var mElnkContactListAdapter: ContactListAdapter? = null
    private var mContactPickerAdapter: ContactPickerAdapter? = null
    private var mAutoCompleteAdapter: AutoCompleteAdapter? = null
    private var mGroupListAdapter: GroupListAdapter? = null
    private var mElnkGroupListAdapter: GroupListAdapter? = null

    // Email Map (EL --> CP)
    private var mKnownEmailMap = HashMap<String, ABPickerItem>()

    // Background Threads
    private var mDeviceLoader: Thread? = null
    private var mRebuilder: Thread? = null
    private var mIsDownloading = false
    private var mDeviceContactsLoadedTimestamp: Long = 0

    /**
     * Reports true while the device loader thread is alive, or while the flag is set by a network
     * operation. The setter affects only the flag.
     */
    var isDownloading: Boolean
        get() = (mDeviceLoader?.isAlive == true && mDeviceLoader != null) || mIsDownloading
        set(downloading) {
            mIsDownloading = downloading
        }

    /**
     * Looks up the picker item known for the passed Email address.
     *
     * @param emailAddress The Email Address to lookup
     * @return The picker item for this address, or null if the address is unknown.
     */
    fun getEmailContainerForAddress(emailAddress: String): ABPickerItem? {
        return mKnownEmailMap[emailAddress]
    }

    /**
     * Interface used for filtering contact arrays by Leading Chars
     */
    interface ContactFilter {
        fun satisfiesFilter(filterString: String): Boolean
    }

    /**
     * Interface allowing you to process successful or failed updates to the server.
     */
    interface ContactOperationCallback : Serializable {
        fun success(responseData: Any?)
        fun failure(ex: Exception)
    }

    // Base class for contacts that can be filtered.
    abstract class FilterableContact : ContactFilter

    // This is used to organize the ContactManager's Headers (i.e. sorting)
    private class HeaderComparator : Comparator<String?> {
        /**
         * Normal String comparison except if a string starts w/ `#` (for Miscellaneous),
         * always returns 0 if both start with a `#` else returns -1 or 1 based on which starts with a
         * `#`. Returns 0 if either string is null or empty.
         *
         * @param o1 First String to Compare with
         * @param o2 Other String to Compare with
         * @return negative, zero or positive as o1 sorts before, with or after o2
         */
        override fun compare(o1: String?, o2: String?): Int {
            // Header strings sort by plain comparison, but any string starting with '#' goes after
            // all others. For example "#", "B", "A" sorts to "A", "B", "#". A null or empty string
            // compares equal to anything.
            if (o1.isNullOrEmpty() || o2.isNullOrEmpty()) return 0

            if (o1[0] == '#') return if (o2[0] == '#') 0 else 1

            if (o2[0] == '#') return -1

            return o1.compareTo(o2)
        }
    }

    // ==================== PUBLIC ACCESS METHODS ====================

    /**
     * Gets the ContactWrapper with the passed Contact ID String
     *
     * @param contactId The Id of the ContactWrapper to look for.
     * @return null if there is no ContactWrapper w/ that ID or the ContactWrapper w/ the passed Contact ID String
     */
    fun getContactForId(contactId: String?): ContactWrapper? {
        if (!contactId.isNullOrEmpty()) {
            // A non-device id that happens to start with the device prefix would be looked up in
            // the device map.
            return if (contactId.startsWith(DEVICE_CONTACT_PREFIX)) {
                synchronized(mDeviceContactMap) {
                    mDeviceContactMap[contactId]
                }
            } else {
                synchronized(mElnkContactMap) {
                    mElnkContactMap[contactId]
                }
            }
        }
        return null
    }

    fun getGroupForId(groupId: String?): GroupWrapper? {
        if (!groupId.isNullOrEmpty()) {
            return if (groupId.startsWith(DEVICE_CONTACT_PREFIX)) {
                synchronized(mDeviceGroupMap) {
                    mDeviceGroupMap[groupId]
                }
            } else {
                synchronized(mElnkGroupMap) {
                    mElnkGroupMap[groupId]
                }
            }
        }
        return null
    }

    fun getElnkGroupForName(groupName: String?): GroupWrapper? {
        if (!groupName.isNullOrEmpty()) {
            synchronized(mElnkGroupMap) {
                for (group in mElnkGroupMap.values) {
                    // A linear, case-insensitive scan. When several groups match, whichever comes
                    // first in the map's iteration order is returned.
                    if (groupName.equals(group.name, ignoreCase = true)) return group
                }
            }
        }
        return null
    }

    /**
     * @return the Known Email Association Map ( Email Address or Group Id --> Picker Item )
     */
    val knownEmailMap: Map<String, ABPickerItem> get() {
        return mKnownEmailMap
    }

    val contactListItems: List<ContactWrapper>
        get() {
            val adapter = mContactListAdapter
            val items = adapter?.getItems()
            if (items != null) {
                return items.filterIsInstance<ContactWrapper>()
            }
            return emptyList()
        }

    val elnkContactListItems: List<ContactWrapper>
        get() {
            val adapter = mElnkContactListAdapter
            val items = adapter?.getItems()
            if (items != null) {
                return items.filterIsInstance<ContactWrapper>()
            }
            return emptyList()
        }

    val contactsDisplayHeaders: Array<String>
        get() = synchronized(mHeaderLock) {
            mContactDisplayHeaders.toTypedArray()
        }

    val elnkContactsDisplayHeaders: Array<String> get() {
        return synchronized(mHeaderLock) {
            mElnkContactDisplayHeaders.toTypedArray()
        }
    }

    val groupsDisplayHeaders: Array<String>
        get() = synchronized(mHeaderLock) {
            mGroupDisplayHeaders.toTypedArray()
        }

    val elnkGroupsDisplayHeaders: Array<String> get() {
        return synchronized(mHeaderLock) {
            mElnkGroupDisplayHeaders.toTypedArray()
        }
    }

    val emailDisplayHeaders: Array<String>
        get() = synchronized(mHeaderLock) {
            mPickerDisplayHeaders.toTypedArray()
        }

    // ==================== ADAPTER ACCESS METHODS ====================

    fun getContactListAdapter(context: Context): ContactListAdapter {
        // The adapter is created once and shared. Its first creation triggers a preliminary
        // rebuild to fill it. Each call resets the checkbox setting, so the most recent caller's
        // choice applies to everyone.
        if (mContactListAdapter == null) {
            mContactListAdapter = ContactListAdapter(context,
                SortedInsertArrayList<ContactWrapper>(), false, true)
            rebuildContactLists(false)
        }
        mContactListAdapter?.setCheckBoxEnabled(true)
        return mContactListAdapter!!
    }

    /**
     * The Contact List Adapter for a General Purpose List (w/o Checkboxes)
     *
     * @param context The Context
     * @param canShowPicker True if the user can add a new Contact
     *
     * @return The Contact List Adapter for General Purpose
     */
    fun getContactListAdapter(context: Context, canShowPicker: Boolean): ContactListAdapter {
        if (mContactListAdapter == null) {
            mContactListAdapter =
                ContactListAdapter(context, SortedInsertArrayList<ContactWrapper>(), false, canShowPicker)
            rebuildContactLists(false)
        }
        mContactListAdapter?.setCheckBoxEnabled(false)
        return mContactListAdapter!!
    }

    /**
     * @param context The Context
     * @return The Contact List Adapter for EarthLink
     */
    fun getElnkContactListAdapter(context: Context): ContactListAdapter {
        if (mElnkContactListAdapter == null) {
            mElnkContactListAdapter =
                ContactListAdapter(context, SortedInsertArrayList<ContactWrapper>(), true, true)
            rebuildContactLists(false)
        }
        return mElnkContactListAdapter!!
    }

    /**
     * @param context The Context for this adapter
     * @return The Contact Picker Adapter for this Context
     */
    fun getContactPickerAdapter(context: Context): ContactPickerAdapter {
        if (mContactPickerAdapter == null) {
            mContactPickerAdapter = ContactPickerAdapter(context, SortedInsertUniqueArrayList<ABPickerItem>())
            rebuildContactLists(false)
        }
        return mContactPickerAdapter!!
    }

    fun getAutoCompleteAdapter(context: Context): AutoCompleteAdapter {
        if (mAutoCompleteAdapter == null) {
            mAutoCompleteAdapter = AutoCompleteAdapter(context, SortedInsertUniqueArrayList<ABPickerItem>())
            rebuildContactLists(false)
        }
        return mAutoCompleteAdapter!!
    }

    /**
     * @param context The Context
     * @return The Group List Adapter for this Context
     */
    fun getGroupListAdapter(context: Context): GroupListAdapter {
        if (mGroupListAdapter == null) {
            mGroupListAdapter =
                GroupListAdapter(context, SortedInsertArrayList<GroupWrapper>(), false)
            rebuildContactLists(false)
        }
        return mGroupListAdapter!!
    }

    /**
     * @param context The Context
     * @return The Group List Adapter for EarthLink
     */
    fun getElnkGroupListAdapter(context: Context): GroupListAdapter {
        if (mElnkGroupListAdapter == null) {
            mElnkGroupListAdapter =
                GroupListAdapter(context, SortedInsertArrayList<GroupWrapper>(), true)
            rebuildContactLists(false)
        }
        return mElnkGroupListAdapter!!
    }

    /**
     * This will return the first index that begins with the passed string or -1 if
     * no object in this mContactList begins with that string.
     *
     * @param prefix the string to look for.
     * @return the index of the first Contact that begins with that String or -1 if nothing begins with that String.
     */
    fun indexOfFirstContactItemBeginningWith(prefix: String): Int {
        // Locale.ENGLISH keeps case mapping independent of the device locale. The result is an
        // index into the adapter items, headers included. For example "a" can match the "A" header
        // before any contact.
        val uppercaseTarget = prefix.uppercase(Locale.ENGLISH)
        var i = 0
        for (object_item in contactListItems) {
            if (object_item.name?.uppercase(Locale.ENGLISH)?.startsWith(uppercaseTarget) == true) {
                return i
            }
            i++
        }
        return -1
    }

    fun indexOfFirstElnkContactItemBeginningWith(prefix: String): Int {
        val uppercaseTarget = prefix.uppercase(Locale.ENGLISH)
        var i = 0
        for (object_item in elnkContactListItems) {
            if (object_item.name?.uppercase(Locale.ENGLISH)?.startsWith(uppercaseTarget) == true) {
                return i
            }
            i++
        }
        return -1
    }

    fun indexOfFirstGroupItemBeginningWith(prefix: String): Int {
        val uppercaseTarget = prefix.uppercase(Locale.ENGLISH)
        var i = 0
        for (object_item in groupListItems) {
            if (object_item.name?.uppercase(Locale.ENGLISH)?.startsWith(uppercaseTarget) == true) {
                return i
            }
            i++
        }
        return -1
    }

    fun indexOfFirstElnkGroupItemBeginningWith(prefix: String): Int {
        val uppercaseTarget = prefix.uppercase(Locale.ENGLISH)
        var i = 0
        for (object_item in elnkGroupListItems) {
            if (object_item.name?.uppercase(Locale.ENGLISH)?.startsWith(uppercaseTarget) == true) {
                return i
            }
            i++
        }
        return -1
    }

    fun indexOfFirstEmailItemBeginningWith(prefix: String): Int {
        val uppercaseTarget = prefix.uppercase(Locale.ENGLISH)
        var i = 0
        for (object_item in contactPickerItems) {
            if (object_item.name.uppercase(Locale.ENGLISH).startsWith(uppercaseTarget)) {
                return i
            }
            i++
        }
        return -1
    }

    val groupListItems: List<GroupWrapper>
        get() {
            val adapter = mGroupListAdapter
            val items = adapter?.getItems()
            if (items != null) {
                return items.filterIsInstance<GroupWrapper>()
            }
            return emptyList()
        }

    val elnkGroupListItems: List<GroupWrapper>
        get() {
            val adapter = mElnkGroupListAdapter
            val items = adapter?.getItems()
            if (items != null) {
                return items.filterIsInstance<GroupWrapper>()
            }
            return emptyList()
        }

    val contactPickerItems: List<ABPickerItem>
        get() {
            val adapter = mContactPickerAdapter
            val items = adapter?.getItems()
            if (items != null) {
                return items.filterIsInstance<ABPickerItem>()
            }
            return emptyList()
        }

    val realContactCount: Int
        get() = synchronized(mHeaderLock) {
            // This subtracts the header count from the adapter's item count. For example 12 items
            // with 3 headers gives 9. The adapter items are replaced later on the UI thread while
            // headers are rebuilt on the rebuilder thread, so the two can disagree. The result is
            // clamped at 0.
            val count = contactListItems.size - mContactDisplayHeaders.size
            count.coerceAtLeast(0)
        }

    val realGroupCount: Int
        get() = synchronized(mHeaderLock) {
            val count = groupListItems.size - mGroupDisplayHeaders.size
            count.coerceAtLeast(0)
        }

    /**
     * Adds contacts to EarthLink and caches every contact that was added.
     *
     * @param contacts list of contacts to add.
     */
    fun addContacts(contacts: ArrayList<Contact>, callback: ContactOperationCallback?) {
        // Runs on the main dispatcher. The callback fires once per contact, each success with a
        // one-element list. The lists are rebuilt once after the loop, and the flag is cleared in
        // finally even if an exception escapes.
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            try {
                for (contact in contacts) {
                    val result = contactUseCase.addContact(userId, contact)
                    result.onSuccess { newContact ->
                        synchronized(mElnkContactMap) { mElnkContactMap[newContact.id.toString()] = ContactWrapper(newContact) }
                        CacheManager.singleton().contactSaveToDB(newContact)
                        callback?.success(arrayListOf(newContact))
                    }.onFailure { ex ->
                        callback?.failure(ex as Exception)
                    }
                }
                
                rebuildContactLists(true)
            } finally {
                isDownloading = false
            }
        }
    }

    /**
     * Update many existing contacts.  The contacts have to already be in EarthLink as well as the cache.
     *
     * @param contacts list of contacts to update.
     */
    fun updateContacts(contacts: ArrayList<Contact>, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            try {
                for (contact in contacts) {
                    // A contact without an id is sent with "" as its id.
                    val contactId = contact.id ?: ""
                    val result = contactUseCase.updateContact(userId, contactId, contact)
                    result.onSuccess { updatedContact ->
                        synchronized(mElnkContactMap) { mElnkContactMap[updatedContact.id.toString()] = ContactWrapper(updatedContact) }
                        CacheManager.singleton().editContactInDB(updatedContact)
                        callback?.success(arrayListOf(updatedContact))
                    }.onFailure { ex ->
                        callback?.failure(ex as Exception)
                    }
                }
                
                rebuildContactLists(true)
            } finally {
                isDownloading = false
            }
        }
    }

    /**
     * Loads a single contact from the server. Call this when the user wants to edit a single contact.
     */
    fun getContactDetails(contact: Contact, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            val userId = AILoginManager.getConsumerUUID() ?: ""
            val contactId = contact.id ?: ""
            
            // The callback fires once for every result the flow emits, which can be more than
            // once.
            contactUseCase.getContactDetails(userId, contactId).collect { result ->
                result.onSuccess { contactDetails ->
                    callback?.success(contactDetails)
                }.onFailure { ex ->
                    callback?.failure(ex as Exception)
                }
            }
        }
    }

    /**
     * Delete a Contact/Contact List from EarthLink.
     *
     * @param contactIds identifiers of one contact or a list of contacts to delete
     */
    fun deleteContacts(contactIds: ArrayList<String>, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            
            val deleteContacts = DeleteContacts().apply {
                this.contactIds = contactIds
            }
            
            val result = contactUseCase.deleteContacts(userId, deleteContacts)
            result.onSuccess { deletedContacts ->
                for (id in deletedContacts.ids) {
                    // Only ids the server reports as deleted are removed from the map and cache,
                    // not every requested id.
                    synchronized(mElnkContactMap) { mElnkContactMap.remove(id) }
                    CacheManager.singleton().contactsDeleteFromDB(id)
                }
                rebuildContactLists(true)
                callback?.success(deletedContacts)
            }.onFailure { ex ->
                callback?.failure(ex as Exception)
            }
            
            isDownloading = false
        }
    }

    /**
     * Add groups. These functions mirror the ones used for Contacts above.
     *
     * @param groups groups to add
     */
    fun addGroups(groups: ArrayList<Group>, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            
            for (group in groups) {
                val result = contactUseCase.addGroup(userId, group)
                result.onSuccess { newGroup ->
                    val groupId = newGroup.groupId ?: ""
                    // A returned group without an id is stored under "", and later such groups
                    // replace it.
                    synchronized(mElnkGroupMap) { mElnkGroupMap[groupId] = GroupWrapper(newGroup) }
                    CacheManager.singleton().groupsSaveToDB(newGroup)
                    callback?.success(arrayListOf(newGroup))
                }.onFailure { ex ->
                    callback?.failure(ex as Exception)
                }
            }
            
            rebuildContactLists(true)
            isDownloading = false
        }
    }

    /**
     * Update groups. These functions mirror the ones used for Contacts above.
     *
     * @param groups groups to update
     */
    fun updateGroups(groups: ArrayList<Group>, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            
            for (group in groups) {
                val groupId = group.groupId ?: ""
                val result = contactUseCase.updateGroup(userId, groupId, group)
                result.onSuccess { updatedGroup ->
                    val updatedId = updatedGroup.groupId ?: ""
                    synchronized(mElnkGroupMap) { mElnkGroupMap[updatedId] = GroupWrapper(updatedGroup) }
                    CacheManager.singleton().groupsSaveToDB(updatedGroup)
                    callback?.success(arrayListOf(updatedGroup))
                }.onFailure { ex ->
                    callback?.failure(ex as Exception)
                }
            }
            
            rebuildContactLists(true)
            isDownloading = false
        }
    }

    /**
     * Delete groups. These functions mirror the ones used for Contacts above.
     *
     * @param groupIds identifiers of one group or a list of groups to delete
     */
    fun deleteGroups(groupIds: ArrayList<String>, callback: ContactOperationCallback?) {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            
            val deleteGroups = DeleteGroups().apply {
                this.groupIds = groupIds
            }
            
            val result = contactUseCase.deleteGroups(userId, deleteGroups)
            result.onSuccess { deletedGroups ->
                for (id in deletedGroups.ids) {
                    synchronized(mElnkGroupMap) { mElnkGroupMap.remove(id) }
                    CacheManager.singleton().groupsDeleteFromDB(id)
                }
                rebuildContactLists(true)
                callback?.success(deletedGroups)
            }.onFailure { ex ->
                callback?.failure(ex as Exception)
            }
            
            isDownloading = false
        }
    }

    /**
     * Reloads the EL Data from the SQLite Cache.
     */
    fun reloadElnkDataFromCache() {
        // The cache is read before any lock is taken. The locks are held only for the swap.
        val contactsInDB = CacheManager.singleton().contactsLoadFromDB()
        val groupsInDB = CacheManager.singleton().groupsLoadFromDB()
        synchronized(mElnkContactMap) {
            mElnkContactMap.clear()
            mElnkContactMap.putAll(contactsInDB)
        }
        synchronized(mElnkGroupMap) {
            mElnkGroupMap.clear()
            mElnkGroupMap.putAll(groupsInDB)
        }
        rebuildContactLists(true)
        // These header rebuilds read the adapters' current items. The rebuilder thread started
        // just above replaces those items later on the UI thread.
        rebuildContactsHeader(contactListItems)
        rebuildGroupsHeader(groupListItems)
    }

    /**
     * Clear all the EL AB data stored, ie. log out the user.
     */
    fun reset() {
        // Zeroing the timestamp makes the next device load query every contact and skip the
        // deleted-contacts query.
        if (mDeviceLoader != null) mDeviceLoader?.interrupt()

        synchronized(mElnkContactMap) { mElnkContactMap.clear() }
        synchronized(mElnkGroupMap) { mElnkGroupMap.clear() }
        synchronized(mDeviceContactMap) { mDeviceContactMap.clear() }
        synchronized(mDeviceGroupMap) { mDeviceGroupMap.clear() }

        mDeviceContactsLoadedTimestamp = 0
        rebuildContactLists(true)
        CacheManager.singleton().contactsResetCache()
        CacheManager.singleton().groupsResetCache()
    }

    /**
     * Allows the client to refresh/reload data from the Server
     */
    fun refresh() {
        loadContacts()
    }

    /**
     * Starts a Thread to grab the Device's Contacts (if permitted), syncs the EarthLink contacts
     * when enabled, and rebuilds the lists.
     */
    private fun loadContacts() {
        // Load up contacts only if we have permission.
        if (AndroidUtils.hasPermission(MyEarthLink.appContext, Constants.PERMISSION_REQUEST_READ_CONTACTS)) {
            // Check to see if we've already defined a thread to load contacts.
            // This will restart a thread if it has failed.
            if (mDeviceLoader == null || (mDeviceLoader?.isAlive == false)) {
                // A new loader starts only when none exists or the last one finished. A load
                // already running is left to complete.
                mDeviceLoader = DeviceContactsLoader()
                mDeviceLoader?.start()
            }
        }
        // The EarthLink sync runs only for a logged-in user who enabled it. The preference
        // defaults to false.
        if (AILoginManager.isLoggedIn && PrefsManager.getShouldSyncElinkContacts(false)) syncElnkContacts()
        // This rebuild shows whatever the maps hold now. The device loader and the sync each
        // request another rebuild when they finish.
        rebuildContactLists(true)
    }

    /**
     * Starts up the Contact List Rebuilder Thread.  Handles scheduling already.
     *
     * @param finalRebuild If this is the final rebuild or a preliminary one
     */
    internal fun rebuildContactLists(finalRebuild: Boolean) {
        // Only one rebuilder runs at a time. A preliminary request made while one is running is
        // dropped. A final request interrupts the running thread and starts a new one.
        if (mRebuilder == null || (mRebuilder?.isAlive == false)) {
            mRebuilder = ContactListRebuilder()
            mRebuilder?.start()
        } else if (finalRebuild) {
            mRebuilder?.interrupt()
            mRebuilder = ContactListRebuilder()
            mRebuilder?.start()
        }
    }

    /**
     * Rebuilds the Contact-Based Headers such as `A`, `B`, `C`, etc.
     */
    private fun rebuildContactsHeader(contactList: List<ContactWrapper>?) {
        // Clearing and refilling happen under mHeaderLock. Readers that take the same lock never
        // see a half-built header set.
        synchronized(mHeaderLock) {
            mContactDisplayHeaders.clear()
            mContactHeaders.clear()

            // The set drops duplicates and keeps insertion order before sorting, so "Anna" and
            // "Adam" yield a single "A".
            val uniqueHeaders = LinkedHashSet<String>()
            contactList?.let {
                for (contact in it) {
                    if (!contact.isHeader) {
                        // Headers are the upper-cased first character when it is a letter,
                        // otherwise "#". For example "alice" gives "A", "42nd" gives "#", and an
                        // empty or null name gives "#". Character.isLetter also accepts non-Latin
                        // letters, which then get their own header.
                        var leadingChar = "#"
                        contact.name?.let { name ->
                            if (name.isNotEmpty()) {
                                val firstChar = name[0]
                                if (Character.isLetter(firstChar)) {
                                    leadingChar = Character.toUpperCase(firstChar).toString()
                                }
                            }
                        }
                        uniqueHeaders.add(leadingChar)
                    }
                }
            }
            
            mContactDisplayHeaders.addAll(uniqueHeaders)
            Collections.sort(mContactDisplayHeaders, HeaderComparator())
            mContactDisplayHeaders.forEach { header ->
                mContactHeaders.add(ContactWrapper(header))
            }
        }
    }

    private fun rebuildElnkContactsHeader(contactList: List<ContactWrapper>?) {
        synchronized(mHeaderLock) {
            mElnkContactDisplayHeaders.clear()
            mElnkContactHeaders.clear()

            val uniqueHeaders = LinkedHashSet<String>()
            contactList?.let {
                for (contact in it) {
                    if (!contact.isHeader) {
                        var leadingChar = "#"
                        contact.name?.let { name ->
                            if (name.isNotEmpty()) {
                                val firstChar = name[0]
                                if (Character.isLetter(firstChar)) {
                                    leadingChar = Character.toUpperCase(firstChar).toString()
                                }
                            }
                        }
                        uniqueHeaders.add(leadingChar)
                    }
                }
            }
            
            mElnkContactDisplayHeaders.addAll(uniqueHeaders)
            Collections.sort(mElnkContactDisplayHeaders, HeaderComparator())
            mElnkContactDisplayHeaders.forEach { header ->
                mElnkContactHeaders.add(ContactWrapper(header))
            }
        }
    }

    private fun rebuildGroupsHeader(groupList: List<GroupWrapper>?) {
        synchronized(mHeaderLock) {
            mGroupDisplayHeaders.clear()
            mGroupHeaders.clear()

            val uniqueHeaders = LinkedHashSet<String>()
            groupList?.let {
                for (group in it) {
                    if (!group.isHeader) {
                        var leadingChar = "#"
                        group.name?.let { name ->
                            if (name.isNotEmpty()) {
                                val firstChar = name[0]
                                if (Character.isLetter(firstChar)) {
                                    leadingChar = Character.toUpperCase(firstChar).toString()
                                }
                            }
                        }
                        uniqueHeaders.add(leadingChar)
                    }
                }
            }
            
            mGroupDisplayHeaders.addAll(uniqueHeaders)
            Collections.sort(mGroupDisplayHeaders, HeaderComparator())
            mGroupDisplayHeaders.forEach { header ->
                mGroupHeaders.add(GroupWrapper(header))
            }
        }
    }

    private fun rebuildElnkGroupsHeader(groupList: List<GroupWrapper>?) {
        synchronized(mHeaderLock) {
            mElnkGroupDisplayHeaders.clear()
            mElnkGroupHeaders.clear()

            val uniqueHeaders = LinkedHashSet<String>()
            groupList?.let {
                for (group in it) {
                    if (!group.isHeader) {
                        var leadingChar = "#"
                        group.name?.let { name ->
                            if (name.isNotEmpty()) {
                                val firstChar = name[0]
                                if (Character.isLetter(firstChar)) {
                                    leadingChar = Character.toUpperCase(firstChar).toString()
                                }
                            }
                        }
                        uniqueHeaders.add(leadingChar)
                    }
                }
            }
            
            mElnkGroupDisplayHeaders.addAll(uniqueHeaders)
            Collections.sort(mElnkGroupDisplayHeaders, HeaderComparator())
            mElnkGroupDisplayHeaders.forEach { header ->
                mElnkGroupHeaders.add(GroupWrapper(header))
            }
        }
    }

    private fun rebuildEmailsHeader(contactList: List<ABPickerItem>?) {
        synchronized(mHeaderLock) {
            mPickerDisplayHeaders.clear()
            mPickerHeaders.clear()

            val uniqueHeaders = LinkedHashSet<String>()
            contactList?.let {
                for (emailContainer in it) {
                    if (!emailContainer.isHeader) {
                        var leadingChar = "#"
                        if (emailContainer.name?.isNotEmpty() == true) {
                            val firstChar = emailContainer.name?.get(0)
                            if (Character.isLetter(firstChar ?: ' ')) {
                                leadingChar = Character.toUpperCase(firstChar ?: ' ').toString()
                            }
                        }
                        uniqueHeaders.add(leadingChar)
                    }
                }
            }
            
            mPickerDisplayHeaders.addAll(uniqueHeaders)
            Collections.sort(mPickerDisplayHeaders, HeaderComparator())
            mPickerDisplayHeaders.forEach { header ->
                mPickerHeaders.add(ABPickerItem(ABPickerItem.ITEM_TYPE_HEADER, header, null, null))
            }
        }
    }

    /**
     * Syncs the EarthLink contacts and groups from the server.
     */
    private fun syncElnkContacts() {
        mManagerScope.launch {
            isDownloading = true
            val userId = AILoginManager.getConsumerUUID() ?: ""
            
            // Load Contacts
            contactUseCase.getContacts(userId).collect { result ->
                result.onSuccess { contacts ->
                    synchronized(mElnkContactMap) {
                        contacts.forEach { contact ->
                            mElnkContactMap[contact.id.toString()] = ContactWrapper(contact)
                            // Each contact is written to the cache while the map lock is held.
                            CacheManager.singleton().contactSaveToDB(contact)
                        }
                    }
                }.onFailure { ex ->
                    Log.e(TAG, "Contacts sync error: ", ex)
                }
            }
            
            // Load Groups  
            contactUseCase.getGroups(userId).collect { result ->
                result.onSuccess { groups ->
                    synchronized(mElnkGroupMap) {
                        groups.forEach { group ->
                            mElnkGroupMap[group.groupId ?: ""] = GroupWrapper(group)
                        }
                    }
                    // A rebuild is requested when the group fetch finishes, even on failure. Contacts loaded
                    // above are shown by the next rebuild, whatever triggers it.
                    rebuildContactLists(true)
                }.onFailure { ex ->
                    Log.e(TAG, "Groups sync error: ", ex)
                    rebuildContactLists(true)
                }
            }
            
            isDownloading = false
        }
    }

    // ==================== INNER CLASSES ====================

    /**
     * The Thread used to load device contacts.
     * Using the ContentResolver, gathers the Contact Id and Name of every contact updated since the last load,
     * drops deleted contacts, and attaches the Contact Emails with their Type labels (Work, Home, etc.).
     */
    private inner class DeviceContactsLoader : Thread("Device Contacts Loader") {
        // We only need 1 handle to grab the ContentResolver
        private val contentResolver: ContentResolver = MyEarthLink.appContext.contentResolver

        override fun run() {
            var queryCursor: Cursor? = null
            val start = System.currentTimeMillis()
            var loaded = false

            // Setup projected columns to load only up to a max of [Contact ID, Name]
            val contactColumns = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
            )

            // Process the Device's Contacts
            try {
                // Retrieve all contacts who have been updated since the last time this function was called
                queryCursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactColumns,
                    ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                    arrayOf(mDeviceContactsLoadedTimestamp.toString()),
                    null
                )

                if (queryCursor != null) {
                    val idIdx = queryCursor.getColumnIndex(ContactsContract.Contacts._ID)
                    val nameIdx = queryCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    synchronized(mDeviceContactMap) {
                        while (queryCursor.moveToNext()) {
                            try {
                                // Each row has its own try, so one bad row is logged and skipped
                                // without ending the whole pass.
                                val idStr = queryCursor.getString(idIdx)
                                if (!idStr.isNullOrEmpty()) {
                                    // The prefix marks device ids. getContactForId and
                                    // getGroupForId send any id starting with it to the device
                                    // maps and every other id to the EarthLink maps.
                                    val id = DEVICE_CONTACT_PREFIX + idStr
                                    val name = queryCursor.getString(nameIdx)
                                    if (!name.isNullOrEmpty()) {
                                        // Contacts with an empty display name are never added. An
                                        // updated contact gets a fresh wrapper that replaces the
                                        // old one under the same key.
                                        mDeviceContactMap[id] = ContactWrapper(id, name)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.d(TAG, "Contact error: ", e)
                            }
                        } // End inner while
                    } // End synchronized block over mDeviceContactMap
                } // End null check over query cursor

                // If we've done a successful update previously, we have to check for deleted contacts
                if (mDeviceContactsLoadedTimestamp > 0) {
                    // Setup projected columns to load only up to a max of [Contact ID]
                    val deletedContactColumns = arrayOf(ContactsContract.DeletedContacts.CONTACT_ID)

                    // Get a list of all deleted contacts
                    if (queryCursor != null) {
                        // The name cursor is closed before the variable is reused. The finally
                        // block closes only the last cursor assigned.
                        queryCursor.close()
                        queryCursor = null
                    }
                    // Only runs when an earlier load set the timestamp. On the first load the map
                    // holds nothing that could have been deleted. Removing the prefixed id drops
                    // contacts deleted on the device since that load.
                    queryCursor = contentResolver.query(
                        ContactsContract.DeletedContacts.CONTENT_URI,
                        deletedContactColumns,
                        ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + " > ?",
                        arrayOf(mDeviceContactsLoadedTimestamp.toString()),
                        null
                    )

                    if (queryCursor != null) {
                        val idIdx = queryCursor.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_ID)
                        synchronized(mDeviceContactMap) {
                            while (queryCursor.moveToNext()) {
                                val idStr = queryCursor.getString(idIdx)
                                if (!idStr.isNullOrEmpty()) {
                                    val id = DEVICE_CONTACT_PREFIX + idStr
                                    mDeviceContactMap.remove(id)
                                }
                            }
                        }
                    } // End null check over query cursor
                } // End check over mDeviceContactsLoadedTimestamp

                // Setup projected columns to load only up to a max of [Contact ID, Email, Type, & Label]
                val emailColumns = arrayOf(
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DATA1,
                    ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.LABEL
                )

                // Get a list of all EMAIL info associated w/ contacts
                if (queryCursor != null) {
                    queryCursor.close()
                    queryCursor = null
                }
                // Email rows are filtered by the owning contact's last-updated time, the same
                // bound as the name query. Only emails of contacts changed since the last load are
                // read again.
                queryCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    emailColumns,
                    ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                    arrayOf(mDeviceContactsLoadedTimestamp.toString()),
                    null
                )

                // While we still have Emails from the provided cursor, add the Email to the specified contact
                if (queryCursor != null) {
                    val idIdx = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
                    val dataIdx = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)
                    val typeIdx = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
                    val labelIdx = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)
                    synchronized(mDeviceContactMap) {
                        while (queryCursor.moveToNext()) {
                            // Email rows attach only to contacts already in the map. Rows for
                            // contacts skipped above, such as those with an empty name, are
                            // dropped.
                            val id = DEVICE_CONTACT_PREFIX + queryCursor.getString(idIdx)
                            val wrapper = mDeviceContactMap[id]
                            if (wrapper != null) {
                                val emailNew = Contact.EmailNew().apply {
                                    email = queryCursor.getString(dataIdx)
                                    type.add(
                                        ContactsContract.CommonDataKinds.Email.getTypeLabel(
                                            MyEarthLink.appContext.resources,
                                            queryCursor.getInt(typeIdx),
                                            queryCursor.getString(labelIdx)
                                        ).toString()
                                    )
                                }
                                // If the wrapper has no contact object or no email list, the email
                                // is discarded without notice.
                                wrapper.obj?.emails?.add(emailNew)
                            }
                        }
                    }
                }

                loaded = true
            } catch (e: Exception) {
                Log.d(TAG, "Contact error: ", e)
            } finally {
                queryCursor?.close()
            }

            // The load's start time is stored, not its end time. Contacts changed while the
            // queries ran have a newer timestamp and are picked up by the next load. The value is
            // stored only when every query completed, so a failed load is repeated next time.
            if (loaded) mDeviceContactsLoadedTimestamp = start

            Log.d(TAG, "Load Device contacts complete taking " + ((System.currentTimeMillis() - start) / 1000.0) + " seconds.")

            // The rebuild is requested as final, so a preliminary rebuild still running is
            // interrupted and replaced by one that sees the new device data.
            AndroidUtils.runOnUIThread(
                Runnable {
                    this@ContactManager.rebuildContactLists(true)
                }, 0
            )
        } // End run()
    } // End class DeviceContactsLoader

    /**
     * The Thread used to rebuild the ContactManager lists and build the Contact/Group headers into the list.
     * Additionally generates a Lookup Table, keyed by Email Address (or Group Id), that external classes
     * can use to check whether the user knows an email address and the name behind it.
     */
    private inner class ContactListRebuilder : Thread("Contact List Rebuilder") {
        override fun run() {
            try {
                // Rebuild the Contact Headers
                val allContacts = SortedInsertUniqueArrayList<ContactWrapper>(1000)
                val elnkContacts = SortedInsertUniqueArrayList<ContactWrapper>(1000)

                // Add all the Contacts from the Device Map
                synchronized(mDeviceContactMap) {
                    allContacts.addAll(mDeviceContactMap.values)
                }

                // Add all the Contacts from the EL Map
                synchronized(mElnkContactMap) {
                    allContacts.addAll(mElnkContactMap.values)
                    elnkContacts.addAll(mElnkContactMap.values)
                }

                // Add the headers to the Contacts
                rebuildContactsHeader(allContacts)
                // Headers are computed from the list before they are added, so they never produce
                // headers of their own. The header builders also skip any isHeader entry.
                allContacts.addAll(mContactHeaders)

                // Add the headers to the El Contacts
                rebuildElnkContactsHeader(elnkContacts)
                elnkContacts.addAll(mElnkContactHeaders)

                // Interruption is checked only here and at the later checkpoints, before each UI
                // post. A superseded rebuild ends through the catch below. Anything it posted
                // before the check can still reach the adapters.
                if (currentThread().isInterrupted) throw InterruptedException()

                AndroidUtils.runOnUIThread(
                    Runnable {
                        // Each adapter gets its own copy, so the builder lists are never shared
                        // with the UI.
                        mContactListAdapter?.setItems(allContacts.toMutableList())
                        mElnkContactListAdapter?.setItems(elnkContacts.toMutableList())
                    }, 0
                )
                
                // Rebuild the Group Headers
                val allGroups = SortedInsertUniqueArrayList<GroupWrapper>(20)
                val elnkGroups = SortedInsertUniqueArrayList<GroupWrapper>(20)

                // Add the Groups from the Device Map
                synchronized(mDeviceGroupMap) {
                    allGroups.addAll(mDeviceGroupMap.values)
                }

                // Add the Groups from the EL Map
                synchronized(mElnkGroupMap) {
                    allGroups.addAll(mElnkGroupMap.values)
                    elnkGroups.addAll(mElnkGroupMap.values)
                }

                // Add the headers to the groups
                rebuildGroupsHeader(allGroups)
                allGroups.addAll(mGroupHeaders)

                // Add the headers to the El Groups
                rebuildElnkGroupsHeader(elnkGroups)
                elnkGroups.addAll(mElnkGroupHeaders)

                // Runs over every entry in the group list, header wrappers included.
                for (wrapper in allGroups) wrapper.sortContactsByName()
                if (currentThread().isInterrupted) throw InterruptedException()

                AndroidUtils.runOnUIThread(
                    Runnable {
                        mGroupListAdapter?.setItems(allGroups.toMutableList())
                        mElnkGroupListAdapter?.setItems(elnkGroups.toMutableList())
                    }, 0
                )

                val newEmailMap = HashMap<String, ABPickerItem>()
                // The email map is built here, after both list posts. An interrupt before this
                // point leaves the previous map and picker items in place.
                if (currentThread().isInterrupted) throw InterruptedException()
                
                // Process EL Contacts for All Email Addresses and add those First
                synchronized(mElnkContactMap) {
                    for (wrapper in mElnkContactMap.values) {
                        val contact = wrapper.obj
                        for (email in (contact?.emails ?: emptyList())) {
                            if (!email.email.isNullOrEmpty() && (email.email?.contains("@") == true)) {
                                // Only non-empty addresses containing '@' are kept. Each address
                                // is both the key and the shown value, and type 1 marks a contact
                                // entry.
                                newEmailMap[email.email ?: ""] = ABPickerItem(
                                    ABPickerItem.ITEM_TYPE_CONTACT,
                                    wrapper.name,
                                    email.email,
                                    contact?.id.toString()
                                )
                            }
                        }
                    }
                } // End 1st synchronized to mElnkContactMap

                // Process Device Contacts for All Email Addresses and add those into the main stream
                synchronized(mDeviceContactMap) {
                    // This pass runs after the EarthLink pass. When both sources hold the same
                    // address, the device contact's entry replaces the EarthLink one.
                    for (wrapper in mDeviceContactMap.values) {
                        val contact = wrapper.obj
                        for (email in (contact?.emails ?: emptyList())) {
                            if (!email.email.isNullOrEmpty() && (email.email?.contains("@") == true)) {
                                newEmailMap[email.email ?: ""] = ABPickerItem(
                                    ABPickerItem.ITEM_TYPE_CONTACT,
                                    wrapper.name,
                                    email.email,
                                    contact?.id.toString()
                                )
                            }
                        }
                    }
                } // End 2nd synchronized to mDeviceContactMap
                if (currentThread().isInterrupted) throw InterruptedException()

                // Process Groups that hold at least one Email Address and add those into the main stream
                for (wrapper in allGroups) {
                    if (!wrapper.isHeader) {
                        if (wrapper.containsAtLeastOneEmail()) {
                            val group = wrapper.obj
                            val size = group?.contactIds?.size ?: 0
                            if (!group?.name.isNullOrEmpty()) {
                                // Groups share the map with email addresses but are keyed by group
                                // id, with type 2. The extra text counts member ids, so a group
                                // with 3 ids shows "3 contacts". A group without an id is keyed by
                                // "".
                                newEmailMap[group?.groupId ?: ""] = ABPickerItem(
                                    ABPickerItem.ITEM_TYPE_GROUP,
                                    group?.name.orEmpty(),
                                    "$size contacts",
                                    group?.groupId
                                )
                            }
                        }
                    }
                } // End for over allGroups

                if (currentThread().isInterrupted) throw InterruptedException()
                // The finished map is swapped in as a whole, never filled in place. A caller
                // holding the map from knownEmailMap keeps reading the old one.
                mKnownEmailMap = newEmailMap

                // Rebuild the Email Headers
                rebuildEmailsHeader(newEmailMap.values.toList())
                val pickerItems = SortedInsertUniqueArrayList<ABPickerItem>(1000)

                // Place Email Contacts in
                pickerItems.addAll(newEmailMap.values)

                // Add the Headers to the Emails
                pickerItems.addAll(mPickerHeaders)
                AndroidUtils.runOnUIThread(
                    Runnable {
                        mContactPickerAdapter?.setItems(pickerItems.toMutableList())
                        mAutoCompleteAdapter?.setItems(pickerItems.toMutableList())
                    }, 0
                )
            } catch (e: Exception) {
                if (e !is InterruptedException) Log.e(TAG, "Contact list rebuild error: ", e)
            }
        }
    } // End class ContactListRebuilder

    /**
     * Adapter for the email auto-complete list.
     */
    inner class AutoCompleteAdapter(context: Context, objects: List<ABPickerItem>) :
        ContactsAdapterBase<ABPickerItem>(context, objects.toMutableList()) {

        /**
         * Every row reports the same id.
         */
        override fun getItemId(position: Int): Long = 0

        /**
         * Does all the work for a ListView to construct an item in the list.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.mail_autocomplete_list_item, parent, false)

            // Grab the object from the Contact List Adapter Base
            val entry = getItem(position) ?: return convertView

            val ivPhoto: ELRoundedImageView = convertView.findViewById(R.id.contactPhoto)
            val tvName: AutoResizeTextView = convertView.findViewById(R.id.contactName)
            val tvEmail: AutoResizeTextView = convertView.findViewById(R.id.contactEmail)
            val ivIcon: ImageView = convertView.findViewById(R.id.earthlinkIcon)

            // Setup the photo (use generic if none presents); type 1 is a contact, type 2 a group
            val finalThumbnail = entry.thumbnail ?: when (entry.type) {
                1 -> sGenericContactPhoto
                2 -> sGenericGroupPhoto
                else -> null
            }
            ivPhoto.setImageBitmap(finalThumbnail)

            // Update the name and total based on the header
            tvName.text = entry.name
            tvEmail.text = entry.extra

            // Draw the icon
            ivIcon.setImageResource(entry.icon)
            return convertView
        }

        override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        }

        override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        }

        override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        }

        override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        }
    }
}
