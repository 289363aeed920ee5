/*
 * Adds a contact under the given uuid by forwarding to contactApi, returning the raw Retrofit
 * Response unchecked.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.addContactResponse(
    uuid: String,
    contact: Contact
): Response<Contact> {
    return contactApi.addContact(uuid,contact)
}
