/*
 * Code and message pair; code is a primitive Int, so an absent or null JSON code leaves 0.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Error (
        @SerializedName("code") var code: Int = 0,
        @SerializedName("message") var message: String? = null
): Serializable
