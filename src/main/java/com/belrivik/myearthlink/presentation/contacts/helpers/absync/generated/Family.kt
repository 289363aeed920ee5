/*
 * Family-name entry with an ordinal; both are strings that default to empty when their JSON keys
 * are absent.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Family (
        @SerializedName("familyName") var familyName: String? = "",
        @SerializedName("ordinal") var ordinal: String? = ""
): Serializable
