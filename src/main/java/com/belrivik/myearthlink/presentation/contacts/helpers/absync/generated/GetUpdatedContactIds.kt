/*
 * Pairs a last sync time stamp with a session, both nullable strings kept as text and not parsed
 * here.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetUpdatedContactIds(
    @SerializedName("lastSyncTimeStamp") var lastSyncTimeStamp: String? = null,
    @SerializedName("session") var session: String? = null
):Serializable
