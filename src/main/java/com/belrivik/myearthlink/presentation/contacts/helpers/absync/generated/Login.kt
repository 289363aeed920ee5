/*
 * Gson-mapped, Java-serializable request body that carries a password, an email, a recaptcha token
 * and a device id, plus a nested application block with preset name and version.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Login (
	
	@SerializedName("password") var password : String? = null,
	@SerializedName("email") var email : String? = null,
	@SerializedName("recaptchaToken") var recaptchaToken : String? = null,
	@SerializedName("deviceId") var deviceId : String? = null,
	@SerializedName("application") var application : Application = Application()
):Serializable{
	
	data class Application(
		@SerializedName("name") var name : String = "myEarthLink Android",
		@SerializedName("version") var version : String = "4.01(415)"
	):Serializable
}
