/*
 * Declares the address-book sync calls for one account, each addressed by uuid on a relative path
 * that Retrofit appends to the base URL's path. Contacts support listing, detail, add, update and
 * batch delete, and groups support listing, add, update and batch delete. Batch deletes are POSTs
 * to a delete sub-path with a body, and both decode into DeletedContacts.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeleteGroups
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.DeletedContacts
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.GetMFUData
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Contacts — AB Sync
 */
interface ContactApi {

    /**
     * Hits the same path as getContacts but without the includes query, leaving the fields each
     * returned Contact holds to the server's default.
     */
    @GET("ab/{uuid}/contacts")
    suspend fun getContactIds(
        @Path("uuid") uuid: String
    ): Response<List<Contact>>

    /**
     * includes defaults to emails,groups,photos; pass another comma-separated list to change what
     * each Contact comes back with.
     */
    @GET("ab/{uuid}/contacts")
    suspend fun getContacts(
        @Path("uuid") uuid: String,
        @Query("includes") includes: String = "emails,groups,photos"
    ): Response<List<Contact>>

    @GET("ab/{uuid}/groups")
    suspend fun getGroupIds(
        @Path("uuid") uuid: String
    ): Response<List<Group>>

    /**
     * Differs from getGroupIds only by the includes query, which defaults to all here.
     */
    @GET("ab/{uuid}/groups")
    suspend fun getGroups(
        @Path("uuid") uuid: String,
        @Query("includes") includes: String = "all"
    ): Response<List<Group>>

    /**
     * Sits under mail/proxy rather than ab, yet shares this interface and its base URL.
     */
    @GET("mail/proxy/mfu/{uuid}/webmailInitialLogin")
    suspend fun getMFUData(
        @Path("uuid") uuid: String
    ): Response<GetMFUData>

    @GET("ab/{uuid}/contacts/{contactId}")
    suspend fun getContactDetails(
        @Path("uuid") uuid: String,
        @Path("contactId") contactId: String,
        @Query("includes") includes: String = "all"
    ): Response<Contact>

    /**
     * Deletion is a POST to the delete sub-path with a body, not an HTTP DELETE; deleteGroups
     * follows the same shape.
     */
    @POST("ab/{uuid}/contacts/delete")
    suspend fun deleteContacts(
        @Path("uuid") uuid: String,
        @Body deleteContacts: DeleteContacts
    ): Response<DeletedContacts>

    @PUT("ab/{uuid}/contacts/{contactId}")
    suspend fun updateContact(
        @Path("uuid") uuid: String,
        @Path("contactId") contactId: String,
        @Body contact: Contact
    ): Response<Contact>

    @POST("ab/{uuid}/contacts")
    suspend fun addContact(
        @Path("uuid") uuid: String,
        @Body contact: Contact
    ): Response<Contact>

    @POST("ab/{uuid}/groups/delete")
    suspend fun deleteGroups(
        @Path("uuid") uuid: String,
        @Body deleteGroups: DeleteGroups
    ): Response<DeletedContacts>

    @PUT("ab/{uuid}/groups/{groupId}")
    suspend fun updateGroup(
        @Path("uuid") uuid: String,
        @Path("groupId") groupId: String,
        @Body group: Group
    ): Response<Group>

    @POST("ab/{uuid}/groups")
    suspend fun addGroup(
        @Path("uuid") uuid: String,
        @Body group: Group
    ): Response<Group>
}
