/*
 * Handles each result of a single-contact request. On success it updates the manager's in-memory
 * contact map, saves the contact to the cache database, rebuilds the contact lists and reports
 * success to the callback. On failure it only passes the error to the callback.
 */
package com.belrivik.myearthlink.managers

import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import kotlinx.coroutines.flow.FlowCollector

internal class ContactDetailsCollector(
    private val manager: ContactManager,
    private val callback: ContactManager.ContactOperationCallback?,
) : FlowCollector<Result<Contact>> {
    override suspend fun emit(value: Result<Contact>) {
        if (value.isSuccess) {
            val contact = value.getOrThrow()
            // The map is keyed by the contact id as a string, so an existing entry for that id is
            // replaced.
            manager.mElnkContactMap[contact.id.toString()] = ContactWrapper(contact)
            CacheManager.singleton().editContactInDB(contact)
            manager.rebuildContactLists(false)
            callback?.success(contact)
        }
        value.exceptionOrNull()?.let { callback?.failure(it as Exception) }
    }
}
