/*
 * Gson-mapped, Java-serializable pair of a note string and an ordinal string, both nullable and
 * starting empty.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Note (
	
	@SerializedName("note") var note : String? = "",
	@SerializedName("ordinal") var ordinal : String? = ""
):Serializable
