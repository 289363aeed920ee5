/*
 * Holds mail-account settings read from JSON through Gson, where each @SerializedName value names
 * the JSON key that fills its field. The two nested types model the keys whose values are objects,
 * and all three classes implement Serializable so a whole instance can be written with Java
 * serialization.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so Gson starts from these defaults. A key missing from the JSON leaves its field
 * null, except isSpaminator and spamblockerLevel, which read false and 0.
 */
data class GetMFUData (

  @SerializedName("autoResponseCustomMessage"      ) var autoResponseCustomMessage      : String?  = null,
  @SerializedName("autoResponseDefaultMessage"     ) var autoResponseDefaultMessage     : String?  = null,
  @SerializedName("autoResponseDefaultMessageSkeleton") var autoResponseDefaultMessageSkeleton : String?  = null,
  @SerializedName("autoResponseDefaultMessageText" ) var autoResponseDefaultMessageText  : String?  = null,
  @SerializedName("autoResponseDefaultMessageHtml" ) var autoResponseDefaultMessageHtml  : String?  = null,
  @SerializedName("isAutoResponseDefaultOn"        ) var isAutoResponseDefaultOn        : Boolean? = null,
  @SerializedName("autoResponseEnabled"            ) var autoResponseEnabled            : Boolean? = null,
  @SerializedName("autoResponseMessage"            ) var autoResponseMessage            : String?  = null,
  @SerializedName("isAntiVirus"                    ) var isAntiVirus                    : Boolean? = null,
  @SerializedName("isFiltering"                    ) var isFiltering                    : Boolean? = null,
  @SerializedName("isForwarding"                   ) var isForwarding                   : Boolean? = null,
  @SerializedName("isOBSEnabled"                   ) var isOBSEnabled                   : Boolean? = null,
  @SerializedName("isPositiveWhiteList"            ) var isPositiveWhiteList            : IsPositiveWhiteList? = null,
  @SerializedName("isSentSpamFolder"               ) var isSentSpamFolder               : Boolean? = null,
  @SerializedName("isSpaminator"                   ) var isSpaminator                   : Boolean  = false,
  @SerializedName("isVacationing"                  ) var isVacationing                  : Boolean? = null,
  @SerializedName("knownSpamDelivered"             ) var knownSpamDelivered             : Boolean? = null,
  @SerializedName("spamblockerAutoDeleteInterval"  ) var spamblockerAutoDeleteInterval : Int? = null,
  @SerializedName("spamblockerLevel"               ) var spamblockerLevel               : Int      = 0,
  @SerializedName("spamReport"                     ) var spamReport                     : SpamReport? = null,
  @SerializedName("trashAutoDeleteInterval"        ) var trashAutoDeleteInterval        : Int? = null

): Serializable {

    // The enabled field is an Int rather than a Boolean, and updated is kept as an unparsed
    // String, so callers must interpret both values themselves.
    data class IsPositiveWhiteList (

        @SerializedName("enabled") var enabled : Int?    = null,
        @SerializedName("updated") var updated : String? = null

    ) : Serializable

    // Implements Serializable like its parent, because Java serialization of a GetMFUData whose
    // spamReport is non-null also requires this type to be serializable.
    data class SpamReport (

        @SerializedName("blockedEnabled") var blockedEnabled : Boolean? = null,
        @SerializedName("globalEnabled"     ) var globalEnabled  : Boolean? = null,
        @SerializedName("interval"          ) var interval       : Int?     = null,
        @SerializedName("whiteEnabled"      ) var whiteEnabled   : Boolean? = null

    ) : Serializable

}
