/*
 * Replaces the manager's whole group map with the list from a successful result, then rebuilds the
 * contact lists. A failed result is ignored.
 */
package com.belrivik.myearthlink.managers

import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import kotlinx.coroutines.flow.FlowCollector

internal class GroupListCollector(
    private val manager: ContactManager,
) : FlowCollector<Result<List<Group>>> {
    override suspend fun emit(value: Result<List<Group>>) {
        if (value.isSuccess) {
            val list = value.getOrThrow()
            // The map is cleared and refilled under its own lock, so code that locks the same map
            // never sees it partly filled.
            synchronized(manager.mElnkGroupMap) {
                manager.mElnkGroupMap.clear()
                for (group in list) {
                    // Every group with a null groupId gets the same fallback key, so only the last
                    // such group in the list is kept.
                    manager.mElnkGroupMap[group.groupId ?: ""] = GroupWrapper(group)
                }
            }
            manager.rebuildContactLists(true)
        }
    }
}
