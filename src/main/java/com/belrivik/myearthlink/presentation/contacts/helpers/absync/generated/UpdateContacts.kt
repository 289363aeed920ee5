/*
 * Pairs a list of Contact objects with a session string for Gson JSON mapping.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Contacts start as an empty mutable list; session defaults to null.
 */
data class UpdateContacts(
    @SerializedName("contacts") var contacts: MutableList<Contact> = mutableListOf(),
    @SerializedName("session") var session: String? = null
) : Serializable
