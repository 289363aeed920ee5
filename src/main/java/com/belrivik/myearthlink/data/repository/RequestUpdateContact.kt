/*
 * Extends ContactRepositoryImpl to pass the uuid, contact id and contact body, in that order, to
 * contactApi.updateContact and return its Retrofit response unchanged.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.requestUpdateContact(uuid: String, contactId: String, contact: Contact): Response<Contact> {
    return contactApi.updateContact(
        uuid,
        contactId,
        contact
    )
}
