/*
 * Deletes the groups described by deleteGroups under uuid through contactApi.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeletedContacts
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.deleteGroupsResponse(
    uuid: String,
    deleteGroups: DeleteGroups
): Response<DeletedContacts> {
    // The reply is typed as DeletedContacts, the same type contact deletion returns, and is passed
    // back unchecked.
    return contactApi.deleteGroups(uuid, deleteGroups)
}
