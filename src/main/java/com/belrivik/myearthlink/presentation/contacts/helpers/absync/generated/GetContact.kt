/*
 * Carries one contactId under the same JSON key, defaulting to an empty string.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetContact (
        @SerializedName("contactId") var contactId: String? = ""
): Serializable
