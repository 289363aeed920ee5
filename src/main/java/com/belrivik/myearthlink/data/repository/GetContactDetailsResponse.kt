/*
 * Fetches the single contact named by contactId under uuid from contactApi, returning the Response
 * for the caller to check.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.getContactDetailsResponse(
    uuid: String,
    contactId: String
): Response<Contact> {
    return contactApi.getContactDetails(uuid,contactId)
}
