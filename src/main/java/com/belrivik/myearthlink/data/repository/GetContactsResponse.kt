/*
 * Fetches the contact list for uuid from contactApi, returning the Response without checking its
 * status or body.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.getContactsResponse(
    uuid: String
): Response<List<Contact>> {
    return contactApi.getContacts(uuid)
}
