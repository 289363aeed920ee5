/*
 * Gathers the server contact and group operations and the device and cache reads behind one class,
 * each method passing its arguments unchanged to ContactRepository and returning its result as is.
 * Reads come back as Flows, with the server reads wrapped in Result. Single writes and deletions
 * return a Result directly. The class holds no state of its own.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.domain.repository.ContactRepository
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
 * Holds only the repository reference, and every method is a suspend function, so callers need a
 * coroutine.
 */
class ContactUseCase(
    private val contactRepository: ContactRepository
) {
    // server contacts
    suspend fun getContactIds(uuid: String): Flow<Result<List<Contact>>> =
        contactRepository.getContactIds(uuid)

    /**
     * Has the same signature as getContactIds; nothing here filters or maps either list, so any
     * difference comes from the repository.
     */
    suspend fun getContacts(uuid: String): Flow<Result<List<Contact>>> =
        contactRepository.getContacts(uuid)

    suspend fun getContactDetails(uuid: String, contactId: String): Flow<Result<Contact>> =
        contactRepository.getContactDetails(uuid, contactId)

    suspend fun addContact(uuid: String, contact: Contact): Result<Contact> =
        contactRepository.addContact(uuid, contact)

    suspend fun updateContact(
        uuid: String,
        contactId: String,
        contact: Contact
    ): Result<Contact> =
        contactRepository.updateContact(uuid, contactId, contact)

    /**
     * Sends the whole DeleteContacts batch in one call and hands back the repository's
     * DeletedContacts result untouched.
     */
    suspend fun deleteContacts(
        uuid: String,
        contacts: DeleteContacts
    ): Result<DeletedContacts> =
        contactRepository.deleteContacts(uuid, contacts)

    // server groups
    suspend fun getGroupIds(uuid: String): Flow<Result<List<Group>>> =
        contactRepository.getGroupIds(uuid)

    suspend fun getGroups(uuid: String): Flow<Result<List<Group>>> =
        contactRepository.getGroups(uuid)

    suspend fun addGroup(uuid: String, group: Group): Result<Group> =
        contactRepository.addGroup(uuid, group)

    suspend fun updateGroup(uuid: String, groupId: String, group: Group): Result<Group> =
        contactRepository.updateGroup(uuid, groupId, group)

    /**
     * Returns DeletedContacts, the same result type as deleteContacts, exactly as the repository
     * supplies it.
     */
    suspend fun deleteGroups(uuid: String, groups: DeleteGroups): Result<DeletedContacts> =
        contactRepository.deleteGroups(uuid, groups)

    suspend fun getMFUData(uuid: String): Flow<Result<GetMFUData>> =
        contactRepository.getMFUData(uuid)

    // device contacts
    suspend fun getDeviceContacts(lastUpdated: Long): Flow<List<ContactWrapper>> =
        contactRepository.getDeviceContacts(lastUpdated)

    /**
     * Unlike the server calls, the device and cache reads emit bare wrapper lists with no Result
     * around them.
     */
    suspend fun getCachedContacts(): Flow<List<ContactWrapper>> =
        contactRepository.getCachedContacts()

    suspend fun getCachedGroups(): Flow<List<GroupWrapper>> =
        contactRepository.getCachedGroups()

}
