/*
 * Replaces the manager's whole contact map with the list from a successful result, then rebuilds
 * the contact lists. A failed result is ignored.
 */
package com.belrivik.myearthlink.managers

import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import kotlinx.coroutines.flow.FlowCollector

internal class ContactListCollector(
    private val manager: ContactManager,
) : FlowCollector<Result<List<Contact>>> {
    override suspend fun emit(value: Result<List<Contact>>) {
        if (value.isSuccess) {
            val list = value.getOrThrow()
            // The map is cleared and refilled under its own lock, so other code that locks the
            // same map never sees it half-built.
            synchronized(manager.mElnkContactMap) {
                manager.mElnkContactMap.clear()
                for (contact in list) {
                    // If two contacts share an id, the later one in the list wins.
                    manager.mElnkContactMap[contact.id.toString()] = ContactWrapper(contact)
                }
            }
            manager.rebuildContactLists(true)
        }
    }
}
