/*
 * Birthday entry with an ordinal; a missing JSON key keeps the empty-string default, while an
 * explicit JSON null sets the field to null.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Birthday (
        @SerializedName("birthday") var birthday: String? = "",
        @SerializedName("ordinal") var ordinal: String? = ""
): Serializable
