/*
 * Deletes the contacts described by deleteContacts under uuid by forwarding to contactApi.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeletedContacts
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.deleteContactsResponse(
    uuid: String,
    deleteContacts: DeleteContacts
): Response<DeletedContacts> {
    // The Response comes back without inspection, so the caller must check its status before
    // reading the DeletedContacts body.
    return contactApi.deleteContacts(uuid,deleteContacts)
}
