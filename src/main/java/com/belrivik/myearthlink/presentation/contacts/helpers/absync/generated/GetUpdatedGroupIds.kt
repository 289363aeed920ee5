/*
 * Holds a last sync time stamp and a session, each null until set and mapped by Gson to its own
 * key.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetUpdatedGroupIds(

    @SerializedName("lastSyncTimeStamp") var lastSyncTimeStamp: String? = null,
    @SerializedName("session") var session: String? = null

):Serializable
