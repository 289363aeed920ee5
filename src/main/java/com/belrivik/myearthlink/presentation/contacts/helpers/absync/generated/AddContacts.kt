/*
 * Gson model pairing a mutable list of contacts with a session string, under the keys "contacts"
 * and "session".
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddContacts(

    @SerializedName("contacts")
    var contacts: MutableList<Contact> = mutableListOf(),

    @SerializedName("session")
    var session: String? = null

) : Serializable
