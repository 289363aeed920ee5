package com.belrivik.myearthlink.domain.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeletedContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.GetMFUData
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group

import kotlinx.coroutines.flow.Flow

/**
 * Specifies the functions contract for the contacts repository.
 */
interface ContactRepository {
    /**
     * Retrieve all the contact details using a list of fetched contact IDs from [getContactIds] function.
     */
    suspend fun getContacts(uuid: String): Flow<Result<List<Contact>>>

    /***
     * Fetches a list of group detail using a list of group IDs from [getGroupIds] function
     */
    suspend fun getGroups(uuid: String): Flow<Result<List<Group>>>

    /***
     * Fetches contact details by a given contact ID
     */
    suspend fun getContactDetails(uuid: String, contactId: String): Flow<Result<Contact>>

    /***
     * Fetches all contact IDs, this list can be large
     */
    suspend fun getContactIds(uuid: String): Flow<Result<List<Contact>>>

    /***
     * Fetches all the group IDs, this list can be large
     */
    suspend fun getGroupIds(uuid: String): Flow<Result<List<Group>>>

    /**
     * Retrieve local cached contacts.
     */
    suspend fun getCachedContacts(): Flow<List<ContactWrapper>>

    /**
     * Retrieve local device contacts, taking [lastUpdated] into account.
     * @return - A list of [ContactWrapper] objects containing contact information.
     */
    suspend fun getDeviceContacts(lastUpdated: Long): Flow<List<ContactWrapper>>

    /**
     * Retrieve local cached groups.
     */
    suspend fun getCachedGroups(): Flow<List<GroupWrapper>>

    /**
     * Deletes the contacts listed in [deleteContacts]
     */
    suspend fun deleteContacts(uuid: String, deleteContacts: DeleteContacts): Result<DeletedContacts>

    /**
     * Deletes the groups listed in [deleteGroups]
     */
    suspend fun deleteGroups(uuid: String, deleteGroups: DeleteGroups): Result<DeletedContacts>

    /**
     * Updates contacts
     */
    suspend fun updateContact(uuid: String, contactId: String, contact: Contact): Result<Contact>
    /**
     * Updates Group
     */
    suspend fun updateGroup(uuid: String, groupId: String, group: Group): Result<Group>

    /**
     * Adds a new contact for the account identified by [uuid]. The contact in a successful
     * [Result] is the one the repository hands back, so callers should use it rather than assume
     * the [contact] they passed in is unchanged.
     */
    suspend fun addContact(uuid: String, contact: Contact): Result<Contact>
    /**
     * Add new Group
     */
    suspend fun addGroup(uuid: String, group: Group): Result<Group>

    /**
     * Fetches the MFU data for the account identified by [uuid]. Like the other fetches here,
     * failures are delivered as a failed [Result] inside the [Flow] instead of being thrown, so
     * collectors must check each emission.
     */
    suspend fun getMFUData(uuid: String): Flow<Result<GetMFUData>>
}
