/*
 * Gson-mapped, Java-serializable holder of one nullable session string, null by default.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Logout (
	
	@SerializedName("session") var session : String? = null
):Serializable
