/*
 * Jackson envelope carrying a result under "return" or a failure under "error"; null fields are
 * omitted and error is written first. Subclasses fix the type parameter so a deserializer has a
 * concrete target, while the two list classes extend ArrayList and so match a bare JSON array with
 * no envelope.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Error
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import java.io.Serializable

/**
 * Represents well-defined response types
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = ["error", "return"])
open class Response<T> : Serializable {
    @JvmField
    @JsonProperty("error")
    var error: Error? = null

    /**
     * The name is a Kotlin keyword, so it is escaped and annotated on getter, setter and field so
     * each access path maps to "return".
     */
    @get:JsonProperty("return")
    @set:JsonProperty("return")
    @field:JsonProperty("return")
    var `return`: T? = null

    /**
     * Specifically to handle the case when a list is returned; ex: List<Contact>
     */
    class ContactListResponse : ArrayList<Contact?>()

    class ContactResponse : Response<Contact?>()

    /**
     * Specifically to handle the case when a list is returned; ex: List<Group>
     */
    class GroupListResponse : ArrayList<Group?>()

    class StringObjectHashmapResponse : Response<HashMap<String, Any>?>()

    /**
     * Boolean is non-null here, yet the inherited property is still T? and can be null.
     */
    class BooleanResponse : Response<Boolean>()

    class StringListResponse : Response<ArrayList<String?>?>()

    class StringResponse : Response<String?>()

    companion object {
        private const val serialVersionUID = 685891384132388665L
    }
}
