/*
 * Fetches through contactApi.getContactIds for uuid; the result is typed as a list of Contact and
 * returned unchecked.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.getContactIdsResponse(
    uuid: String
): Response<List<Contact>> {
    return contactApi.getContactIds(uuid)
}
