/*
 * Models one contact record as JSON that both Gson and Jackson can read and write, with every
 * property carrying the same key for both libraries. Name fields and timestamps sit on Contact
 * itself, while each repeatable detail is a list of a nested data class; most nested classes
 * declared here carry their own id, an ordinal and a delete flag. Every constructor parameter has
 * a default, which gives each class a no-argument constructor that deserializers can use, so a key
 * absent from the JSON keeps its default. The secondary constructor builds a copy whose lists are
 * detached from the source, for editing.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Applies only to Contact's own properties when Jackson writes it. id, createdAt and updatedAt
 * default to null and are left out of the output until set, while the name fields default to an
 * empty string and are written as "" unless set to null. The nested classes below carry no such
 * annotation of their own.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class Contact
/**
 * As a data class, equals and hashCode cover every property, and the lists are compared element by
 * element. All properties are var, so a Contact used as a hash set entry or map key can no longer
 * be found after an edit. The generated copy() reuses the same list objects, so changing a list
 * through the copy also changes the source; the secondary constructor below is the one that
 * detaches them.
 */
constructor(
		@SerializedName("id")
		@JsonProperty("id")
		var id: String? = null,
		@SerializedName("createdAt")
		@JsonProperty("createdAt")
		var createdAt: String? = null,
		@SerializedName("firstName")
		@JsonProperty("firstName")
		var firstName: String? = "",
		@SerializedName("formattedName")
		@JsonProperty("formattedName")
		var formattedName: String? = "",
		@SerializedName("prefix")
		@JsonProperty("prefix")
		var prefix: String? = "",
		@SerializedName("suffix")
		@JsonProperty("suffix")
		var suffix: String? = "",
		@SerializedName("lastName")
		@JsonProperty("lastName")
		var lastName: String? = "",
		@SerializedName("middleName")
		@JsonProperty("middleName")
		var middleName: String? = "",
		@SerializedName("nickname")
		@JsonProperty("nickname")
		var nickname: String? = "",
		@SerializedName("photos")
		@JsonProperty("photos")
		var photos: MutableList<PhotoNew> = ArrayList(),
		@SerializedName("urls")
		@JsonProperty("urls")
		var urls: MutableList<Url> = mutableListOf(),
		@SerializedName("organizations")
		@JsonProperty("organizations")
		var organizations: MutableList<OrganizationNew> = mutableListOf(),
		@SerializedName("telephones")
		@JsonProperty("telephones")
		var telephones: MutableList<Telephone> = mutableListOf(),
		@SerializedName("addresses")
		@JsonProperty("addresses")
		var addresses: MutableList<Address> = mutableListOf(),
		@SerializedName("families")
		@JsonProperty("families")
		var families: MutableList<FamilyNew> = mutableListOf(),
		@SerializedName("spouses")
		@JsonProperty("spouses")
		var spouses: MutableList<SpouseNew> = mutableListOf(),
		@SerializedName("instantMessengers")
		@JsonProperty("instantMessengers")
		var instantMessengers: MutableList<InstantMessengerNew> = mutableListOf(),
		@SerializedName("birthdays")
		@JsonProperty("birthdays")
		var birthdays: MutableList<BirthdayNew> = mutableListOf(),
		@SerializedName("anniversaries")
		@JsonProperty("anniversaries")
		var anniversaries: MutableList<AnniversaryNew> = mutableListOf(),
		@SerializedName("emails")
		@JsonProperty("emails")
		var emails: MutableList<EmailNew> = mutableListOf(),
		@SerializedName("notes")
		@JsonProperty("notes")
		var notes: MutableList<NoteNew> = mutableListOf(),
		@SerializedName("titles")
		@JsonProperty("titles")
		var titles: MutableList<Title> = mutableListOf(),

		@SerializedName("groups")
		@JsonProperty("groups")
		var groups: MutableList<GroupNew> = mutableListOf(),

		@SerializedName("updatedAt")
		@JsonProperty("updatedAt")
		var updatedAt: String? = null
) : Serializable {

		// Copies each list and each of its elements, so adding, removing or editing entries on the
		// copy leaves the source untouched (an element's own type list is still shared). Arguments
		// are positional and must follow the primary constructor's order, so a new field has to be
		// added here too.
		constructor(contact: Contact) : this(contact.id,
				contact.createdAt,
				contact.firstName,
				contact.formattedName,
				contact.prefix,
				contact.suffix,
				contact.lastName,
				contact.middleName,
				contact.nickname,
				contact.photos.mapTo(ArrayList()) { it.copy() },
				contact.urls.mapTo(ArrayList()) { it.copy() },
				contact.organizations.mapTo(ArrayList()) { it.copy() },
				contact.telephones.mapTo(ArrayList()) { it.copy() },
				contact.addresses.mapTo(ArrayList()) { it.copy() },
				contact.families.mapTo(ArrayList()) { it.copy() },
				contact.spouses.mapTo(ArrayList()) { it.copy() },
				contact.instantMessengers.mapTo(ArrayList()) { it.copy() },
				contact.birthdays.mapTo(ArrayList()) { it.copy() },
				contact.anniversaries.mapTo(ArrayList()) { it.copy() },
				contact.emails.mapTo(ArrayList()) { it.copy() },
				contact.notes.mapTo(ArrayList()) { it.copy() },
				contact.titles.mapTo(ArrayList()) { it.copy() },
				contact.groups.mapTo(ArrayList()) { it.copy() },
				contact.updatedAt)

		// Photo entry with the image held inline as a string next to its imageType. It has a
		// delete flag but no ordinal, and every field defaults to a non-null value.
		data class PhotoNew
		constructor(

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false,

				@JsonProperty("encodedPhoto")
				@SerializedName("encodedPhoto")
				var encodedPhoto: String? = "",

				@JsonProperty("imageType")
				@SerializedName("imageType")
				var imageType: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = ""

		) : Serializable

		// Unlike most entries here, it has no delete flag or ordinal. It holds only its id,
		// companyName, unitName and createdAt/updatedAt strings, and these default to "" rather
		// than the null used for Contact's timestamps.
		data class OrganizationNew
		constructor(

				@JsonProperty("createdAt")
				@SerializedName("createdAt")
				var createdAt: String? = "",

				@JsonProperty("companyName")
				@SerializedName("companyName")
				var companyName: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("unitName")
				@SerializedName("unitName")
				var unitName: String? = "",

				@JsonProperty("updatedAt")
				@SerializedName("updatedAt")
				var updatedAt: String? = ""

		) : Serializable


		// delete is a String here, while every other nested class that has it uses Boolean. It
		// holds text (an empty string by default), so code reading it cannot treat it as
		// true/false; ordinal is an Int.
		data class FamilyNew
		constructor(

				@JsonProperty("familyName")
				@SerializedName("familyName")
				var familyName: String? = "",

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int? = 0,

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: String? = ""
		) : Serializable

		// Same id, ordinal and delete trio as the other list entries, with the spouse held in one
		// free-form string.
		data class SpouseNew
		constructor(

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int? = 0,

				@JsonProperty("spouse")
				@SerializedName("spouse")
				var spouse: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false

		) : Serializable


		// type holds any number of labels for one address. ordinal is a String here, so sorting by
		// it compares text: "10" comes before "9".
		data class InstantMessengerNew
		constructor(

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("address")
				@SerializedName("address")
				var address: String? = "",

				@JsonProperty("type")
				@SerializedName("type")
				var type: MutableList<String> = ArrayList(),

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false,

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: String? = ""
		) : Serializable


		// The birthday value is kept as a String, and this class enforces no format on it. delete
		// defaults to false and ordinal to 0, so a freshly built entry is not marked for removal
		// and sits at ordinal 0.
		data class BirthdayNew
		constructor(

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("birthday")
				@SerializedName("birthday")
				var birthday: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false,

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int? = 0
		) : Serializable

		// Mirrors BirthdayNew field for field, with the date string under anniversary, and uses
		// the same defaults.
		data class AnniversaryNew
		constructor(
				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("anniversary")
				@SerializedName("anniversary")
				var anniversary: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false,

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int? = 0
		) : Serializable

		// Stricter than its siblings: email, ordinal and delete are non-null Kotlin types with
		// defaults "", 0 and false. Only id is nullable, and it defaults to null, so an entry not
		// yet given an id holds null here rather than the "" that other entry types use.
		data class EmailNew
		constructor(

				@JsonProperty("email")
				@SerializedName("email")
				var email: String = "",

				@JsonProperty("type")
				@SerializedName("type")
				var type: MutableList<String> = ArrayList(),

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int = 0,

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean = false,

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = null

		) : Serializable

		// Each entry holds one note string with its own id, an Int ordinal and a Boolean delete
		// flag, all defaulting to non-null values.
		data class NoteNew
		constructor(

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: Int? = 0,

				@JsonProperty("note")
				@SerializedName("note")
				var note: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false

		) : Serializable

		// ordinal is a String here as in InstantMessengerNew, so values such as "2" and "10"
		// compare as text if sorted. The title string itself defaults to "".
		data class Title
		constructor(

				@JsonProperty("title")
				@SerializedName("title")
				var title: String? = "",

				@JsonProperty("ordinal")
				@SerializedName("ordinal")
				var ordinal: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false

		) : Serializable


		// Group entry carrying the group's id and name plus createdAt/updatedAt and a delete flag.
		// It has no ordinal, so position in the list is the only order it keeps.
		data class GroupNew
		constructor(

				@JsonProperty("createdAt")
				@SerializedName("createdAt")
				var createdAt: String? = "",

				@JsonProperty("id")
				@SerializedName("id")
				var id: String? = "",

				@JsonProperty("name")
				@SerializedName("name")
				var name: String? = "",

				@JsonProperty("updatedAt")
				@SerializedName("updatedAt")
				var updatedAt: String? = "",

				@JsonProperty("delete")
				@SerializedName("delete")
				var delete: Boolean? = false
		) : Serializable


}
