/*
 * Holds a contact's spouse name plus an ordinal, mapped by Gson to same-named JSON keys.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Spouse (
        @SerializedName("spouse")
        var spouse: String? = "",

        @SerializedName("ordinal")
        var ordinal: String? = ""
) : Serializable
