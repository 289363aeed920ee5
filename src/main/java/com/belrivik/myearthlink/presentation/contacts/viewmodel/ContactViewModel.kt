/*
 * Exposes contact and group data to the UI as read-only state streams, and runs each load or
 * change in a coroutine tied to the view model's lifetime. Each fetch method collects a flow from
 * the use case. The state moves to Loading when collection starts, then to Success or Error for
 * each emitted Result. Each write method calls a suspending use-case method once and reports into
 * one shared operation state; adds and updates also report into a LiveData result. Successful
 * server calls make the ContactManager singleton reload its cached data, and the contact and group
 * list fetches also set its isDownloading flag around the download and refresh it afterwards.
 * Every server call passes the consumerUUID that AILoginManager holds at the moment the call
 * starts.
 */
package com.belrivik.myearthlink.presentation.contacts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrivik.myearthlink.domain.usecase.ContactUseCase
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.state.UiState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart

class ContactViewModel (private val contactUseCase: ContactUseCase) : ViewModel() {

    /**
     * Each private mutable flow is written only inside this class; the public property beside it
     * is a read-only view of the same value, so collectors see every update but cannot set one.
     */
    private val _contactsState = MutableStateFlow<UiState<List<Contact>>>(UiState.Initial)
    val contactsState: StateFlow<UiState<List<Contact>>> = _contactsState.asStateFlow()

    private val _groupsState = MutableStateFlow<UiState<List<Group>>>(UiState.Initial)
    val groupsState: StateFlow<UiState<List<Group>>> = _groupsState.asStateFlow()

    private val _contactDetailState = MutableStateFlow<UiState<Contact>>(UiState.Initial)
    val contactDetailState: StateFlow<UiState<Contact>> = _contactDetailState.asStateFlow()

    /**
     * Kept apart from groupsState, so loading and errors from fetchGroupDetails and fetchGroups do
     * not overwrite each other.
     */
    private val _groupDetailState = MutableStateFlow<UiState<List<Group>>>(UiState.Initial)
    val groupDetailState: StateFlow<UiState<List<Group>>> = _groupDetailState.asStateFlow()

    /**
     * All six write methods share this state, so a Loading or result from one operation replaces
     * that of another; Success carries whatever the use case returned, typed as Any.
     */
    private val _operationState = MutableStateFlow<UiState<Any>>(UiState.Initial)
    val operationState: StateFlow<UiState<Any>> = _operationState.asStateFlow()

    /**
     * Only the add and update methods post here; the delete methods report through operationState
     * alone. Setting value directly needs the main thread, which viewModelScope's dispatcher
     * provides when a coroutine resumes.
     */
    private val _contactOperationResult = MutableLiveData<Result<Any>>()
    val contactOperationResult: LiveData<Result<Any>> = _contactOperationResult

    // Device contacts state
    private val _deviceContactsState = MutableStateFlow<UiState<List<ContactWrapper>>>(UiState.Initial)
    val deviceContactsState: StateFlow<UiState<List<ContactWrapper>>> = _deviceContactsState.asStateFlow()

    // Cached contacts state
    private val _cachedContactsState = MutableStateFlow<List<ContactWrapper>>(emptyList())
    val cachedContactsState: StateFlow<List<ContactWrapper>> = _cachedContactsState.asStateFlow()

    // Cached groups state
    private val _cachedGroupsState = MutableStateFlow<List<GroupWrapper>>(emptyList())
    val cachedGroupsState: StateFlow<List<GroupWrapper>> = _cachedGroupsState.asStateFlow()

    /**
     * onStart sets Loading and raises isDownloading before the first emission. The flag is cleared
     * only inside the success and failure branches. On success the manager reloads from cache,
     * then refreshes, then the flag clears. Every emitted Result repeats this sequence.
     */
    fun fetchContacts() {
        viewModelScope.launch {
            contactUseCase.getContacts(AILoginManager.consumerUUID ?: "")
                .onStart { _contactsState.value = UiState.Loading
                    ContactManager.singleton().isDownloading = true;
                }
                .collect { result ->
                    result.onSuccess { contacts ->
                        _contactsState.value = UiState.Success(contacts)
                        ContactManager.singleton().reloadElnkDataFromCache();
                        ContactManager.singleton().refresh()
                        ContactManager.singleton().isDownloading = false;
                    }.onFailure { exception ->
                        _contactsState.value = UiState.Error(exception.message ?: "Unknown Error")
                        ContactManager.singleton().isDownloading = false;
                    }
                }
        }
    }

    /**
     * Writes groupsState but toggles the same isDownloading flag as fetchContacts. If both
     * downloads run at once, whichever finishes first sets the flag to false.
     */
    fun fetchGroups() {
        viewModelScope.launch {
            contactUseCase.getGroups(AILoginManager.consumerUUID ?: "")
                .onStart { _groupsState.value = UiState.Loading
                    ContactManager.singleton().isDownloading = true;
                }
                .collect { result ->
                    result.onSuccess { groups ->
                        _groupsState.value = UiState.Success(groups)
                        ContactManager.singleton().reloadElnkDataFromCache();
                        ContactManager.singleton().refresh()
                        ContactManager.singleton().isDownloading = false;
                    }.onFailure { exception ->
                        _groupsState.value = UiState.Error(exception.message ?: "Unknown Error")
                        ContactManager.singleton().isDownloading = false;
                    }
                }
        }
    }

    /**
     * The cache reload runs before Success is published; unlike the list fetches, this method does
     * not call refresh or touch isDownloading.
     */
    fun fetchContactDetails(contactId: String) {
        viewModelScope.launch {
            contactUseCase.getContactDetails(AILoginManager.consumerUUID ?: "", contactId)
                .onStart { _contactDetailState.value = UiState.Loading }
                .collect { result ->
                    result.onSuccess { contact ->
                        ContactManager.singleton().reloadElnkDataFromCache();
                        _contactDetailState.value = UiState.Success(contact)
                    }.onFailure { exception ->
                        _contactDetailState.value = UiState.Error(exception.message ?: "Unknown Error")
                    }
                }
        }
    }

    /**
     * Calls the same getGroups as fetchGroups but publishes the full group list into
     * groupDetailState, without refresh or the isDownloading flag.
     */
    fun fetchGroupDetails() {
        viewModelScope.launch {
            contactUseCase.getGroups(AILoginManager.consumerUUID ?: "")
                .onStart { _groupDetailState.value = UiState.Loading }
                .collect { result ->
                    result.onSuccess { groups ->
                        ContactManager.singleton().reloadElnkDataFromCache();
                        _groupDetailState.value = UiState.Success(groups)
                    }.onFailure { exception ->
                        _groupDetailState.value = UiState.Error(exception.message ?: "Unknown Error")
                    }
                }
        }
    }

    /**
     * lastUpdated defaults to 0 and goes straight to the use case. This flow emits plain lists
     * rather than Result values, so the state only ever becomes Loading or Success.
     */
    fun fetchDeviceContacts(lastUpdated: Long = 0) {
        viewModelScope.launch {
            contactUseCase.getDeviceContacts(lastUpdated)
                .onStart {
                    _deviceContactsState.value = UiState.Loading
                }
                .collect { contacts ->
                    _deviceContactsState.value = UiState.Success(contacts)
                }
        }
    }

    /**
     * Replaces the whole list on each emission and keeps collecting until the flow completes or
     * viewModelScope is cancelled. Each call starts another collector writing the same state.
     */
    fun fetchCachedContacts() {
        viewModelScope.launch {
            contactUseCase.getCachedContacts().collect { contacts ->
                _cachedContactsState.value = contacts
            }
        }
    }

    /**
     * Behaves like fetchCachedContacts, for the group wrappers.
     */
    fun fetchCachedGroups() {
        viewModelScope.launch {
            contactUseCase.getCachedGroups().collect { groups ->
                _cachedGroupsState.value = groups
            }
        }
    }

    /**
     * Loading is set before the suspending call. On success the cache reloads, then operationState
     * and contactOperationResult both receive the returned id, so observers of either see the same
     * outcome.
     */
    fun addContact(contact: Contact) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            // let only names the returned Result; this is a single suspending request, not a
            // collected flow.
            contactUseCase.addContact(AILoginManager.consumerUUID ?: "", contact).let { result ->
                result.onSuccess { contactId ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    _operationState.value = UiState.Success(contactId)
                    _contactOperationResult.value = Result.success(contactId)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                    _contactOperationResult.value = Result.failure(exception)
                }
            }
        }
    }

    /**
     * The success lambda's contactId shadows the method argument, so Success carries the value the
     * use case returned, not the id passed in.
     */
    fun updateContact(contactId: String, contact: Contact) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            contactUseCase.updateContact(AILoginManager.consumerUUID ?: "", contactId, contact).let { result ->
                result.onSuccess { contactId ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    _operationState.value = UiState.Success(contactId)
                    _contactOperationResult.value = Result.success(contactId)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                    _contactOperationResult.value = Result.failure(exception)
                }
            }
        }
    }

    /**
     * The ids are wrapped in a DeleteContacts request object before the call.
     */
    fun deleteContacts(contactIds: ArrayList<String>) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            val deleteContacts = DeleteContacts().apply {
                this.contactIds = contactIds
            }
            contactUseCase.deleteContacts(AILoginManager.consumerUUID ?: "", deleteContacts).let { result ->
                result.onSuccess { deletedContacts ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    // Success holds whatever the use case returned for the deletion; no LiveData
                    // result is posted for deletes.
                    _operationState.value = UiState.Success(deletedContacts)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                }
            }
        }
    }

    /**
     * Follows the same sequence as addContact, for groups: Loading, cache reload on success, then
     * both result channels.
     */
    fun addGroup(group: Group) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            contactUseCase.addGroup(AILoginManager.consumerUUID ?: "", group).let { result ->
                result.onSuccess { groupId ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    _operationState.value = UiState.Success(groupId)
                    _contactOperationResult.value = Result.success(groupId)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                    _contactOperationResult.value = Result.failure(exception)
                }
            }
        }
    }

    fun updateGroup(groupId: String, group: Group) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            // As in updateContact, the lambda's groupId shadows the argument and holds the use
            // case's returned value.
            contactUseCase.updateGroup(AILoginManager.consumerUUID ?: "", groupId, group).let { result ->
                result.onSuccess { groupId ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    _operationState.value = UiState.Success(groupId)
                    _contactOperationResult.value = Result.success(groupId)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                    _contactOperationResult.value = Result.failure(exception)
                }
            }
        }
    }

    /**
     * Mirrors deleteContacts: the ids go into a DeleteGroups request, and only operationState is
     * updated.
     */
    fun deleteGroups(groupIds: ArrayList<String>) {
        viewModelScope.launch {
            _operationState.value = UiState.Loading
            val deleteGroups = DeleteGroups().apply {
                this.groupIds = groupIds
            }
            contactUseCase.deleteGroups(AILoginManager.consumerUUID ?: "", deleteGroups).let { result ->
                result.onSuccess { deletedGroups ->
                    ContactManager.singleton().reloadElnkDataFromCache();
                    _operationState.value = UiState.Success(deletedGroups)
                }.onFailure { exception ->
                    _operationState.value = UiState.Error(exception.message ?: "Unknown Error")
                }
            }
        }
    }
}
