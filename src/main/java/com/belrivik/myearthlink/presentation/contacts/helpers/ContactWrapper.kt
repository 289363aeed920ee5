/*
 * Wraps a Contact as an item in the contacts list and decides from its id where the contact came
 * from. Ids that begin with "DEV" followed by a numeric device contact id are device address-book
 * contacts. Any other id, or no id at all, counts as EarthLink. The wrapper supplies a sort name
 * with the prefix removed, an id-based tie-break and a photo bitmap, decoded either from the
 * contact's first base64 photo or from the device's photo row. loadDetails fills a device
 * contact's name fields and lists from the Android contacts provider, one query per data kind,
 * without checking permission itself. setContactPhoto stores a bitmap as a size-capped base64 JPEG
 * and clears the cached photoBitmap.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.ContactsContract
import android.util.Base64
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Address
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Telephone
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Url
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.ListUtils
import java.io.ByteArrayOutputStream
import java.util.Locale

/**
 * Wraps one Contact as a list row of ITEM_TYPE. obj holds the Contact, and isHeader marks
 * section-heading rows built from a bare name rather than real contacts.
 */
class ContactWrapper : ABWrapperBase<Contact> {

    /**
     * Copy constructor that builds a separate Contact from the source's Contact through Contact's
     * own copying constructor. The source must hold a non-null obj, or the !! throws.
     */
    constructor(contactItem: ContactWrapper) : super(ITEM_TYPE) {
        obj = Contact(contactItem.obj!!)
        isHeader = false
    }

    constructor(contact: Contact) : super(ITEM_TYPE) {
        obj = contact
        isHeader = false
    }

    /**
     * Builds a regular row with a known id and display name. An id such as "DEV42" makes it a
     * device contact; any other non-empty id makes it EarthLink.
     */
    constructor(contactId: String, formattedName: String) : super(ITEM_TYPE) {
        val contact = Contact()
        contact.id = contactId
        contact.formattedName = formattedName
        obj = contact
        isHeader = false
    }

    /**
     * Builds a header row with only the display name set. Because it has no id, it reports isNew
     * and isEarthLink as true.
     */
    constructor(name: String) : super(ITEM_TYPE) {
        val contact = Contact()
        contact.formattedName = name
        obj = contact
        isHeader = true
    }

    /**
     * A contact whose id is null or empty has not yet been given one, so it is new.
     */
    override val isNew: Boolean get() = obj?.id.isNullOrEmpty()
    /**
     * The "DEV" check is case-sensitive. "DEV42" is a device contact, while "dev42", "abc" or a
     * missing id all count as EarthLink.
     */
    override val isEarthLink: Boolean get() = isNew || !obj?.id.orEmpty().startsWith("DEV")
    override val name: String get() = obj?.formattedName.orEmpty()

    /*******************************************************************
     * Used for sorting a contact list.
     *******************************************************************/
    override val compareName: String? get() {
        // Example: formattedName "Ms. Jane Doe" with prefix "Ms." lowercases both, finds a match,
        // drops the first three characters and trims the rest to "Jane Doe". A name that does not
        // start with the prefix, or an empty prefix, is returned unchanged. A null name returns
        // null.
        var nameToCompare = obj?.formattedName
        if (!nameToCompare.isNullOrEmpty()) {
            val prefix = obj?.prefix

            // Need to remove the prefix for comparison
            if (!prefix.isNullOrEmpty()) {
                // Compare case-insensitively
                val lcname = nameToCompare.lowercase(Locale.ENGLISH)
                val lcprefix = prefix.lowercase(Locale.ENGLISH)

                // Does the name start with the prefix?
                if (lcname.startsWith(lcprefix)) {
                    // Strip the Ms... and trim
                    nameToCompare = nameToCompare.substring(prefix.length).trim()
                }
            }
        }
        return nameToCompare
    }

    /**
     * Clears the cached bitmap and then reads the property once. Whatever that read triggers comes
     * from the base class's getter.
     */
    override fun refreshData() {
        photoBitmap = null
        photoBitmap
    }

    /**
     * Picks the source by isEarthLink. It returns null when obj is missing, there is no photo,
     * decoding fails, permission is not granted, the device id is not numeric or the provider has
     * no photo row.
     */
    override fun generatePhotoBitmap(): Bitmap? {
        // Need data to decode
        if (obj == null) {
            return null
        }

        if (isEarthLink) {
            // EarthLink contact
            val pnew: Contact.PhotoNew? = obj!!.photos.getOrNull(0)
            if (pnew != null) {
                // Any failure is swallowed, including a null encodedPhoto hitting !!, invalid
                // base64 or a decoder exception, and control falls through to return null.
                try {
                    val encodedData: String = pnew.encodedPhoto!!
                    // Maps the URL-safe base64 characters '-' and '_' back to the standard '+' and
                    // '/', and turns spaces back into '+', before decoding.
                    val dataStr = encodedData
                        .replace(' ', '+')
                        .replace('-', '+')
                        .replace('_', '/')
                    val data: ByteArray = Base64.decode(dataStr, 0)
                    val bm: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)
                    // Images wider or taller than 48 px become a 48x48 thumbnail, which
                    // ThumbnailUtils scales and centre-crops. A 100x40 image is too wide, so it
                    // becomes 48x48. A 40x40 image is returned exactly as decoded.
                    return if (bm != null && (bm.width > 48 || bm.height > 48)) {
                        val thm = ThumbnailUtils.extractThumbnail(
                            bm,
                            48,
                            48
                        )
                        thm
                    } else {
                        bm
                    }
                } catch (_: Exception) {
                }
            }
        } else if (AndroidUtils.hasPermission(MyEarthLink.appContext, Constants.PERMISSION_REQUEST_READ_CONTACTS)) {
            // Load from device
            val id = obj!!.id!!.substring(3)
            // Device ids are "DEV" plus the provider contact id, so dropping three characters
            // leaves the number: "DEV42" gives 42. A non-numeric remainder leaves lid null, and
            // the lookup is skipped.
            var lid: Long? = null
            try {
                lid = id.toLong()
            } catch (_: NumberFormatException) {
            }
            if (lid != null) {
                // The photo is read from the contact's photo sub-directory under
                // Contacts.CONTENT_URI, and only the PHOTO blob column is requested.
                val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lid)
                val photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                val cursor = MyEarthLink.appContext.contentResolver.query(
                    photoUri,
                    arrayOf(ContactsContract.Contacts.Photo.PHOTO),
                    null,
                    null,
                    null
                )
                if (cursor != null) {
                    try {
                        // Only the first row's blob is decoded. Device photos are returned at
                        // their stored size, without the 48-pixel thumbnail step used for
                        // EarthLink photos. The finally still closes the cursor on this early
                        // return.
                        if (cursor.moveToFirst()) {
                            val data: ByteArray = cursor.getBlob(0)
                            val bm: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)
                            return bm
                        }
                    } finally {
                        cursor.close()
                    }
                }
            }
        }
        return null
    }

    /*******************************************************************
     * Loads more details for the contact.
     *******************************************************************/
    override fun loadDetails() {
        // Only device contacts, with ids beginning "DEV", are loaded. A null obj, a null id or an
        // EarthLink id returns at once and leaves the Contact untouched.
        if (obj == null || obj!!.id == null || !obj!!.id!!.startsWith("DEV")) {
            return
        }
        val id = obj!!.id!!.substring(3)
        // Each section below runs one provider query filtered by MIME type and contact id, copies
        // rows into the Contact and closes its cursor in a finally. The selection string is the
        // same every time; only the MIME type argument changes.
        val resolver: ContentResolver = MyEarthLink.appContext.contentResolver
        var selection: String
        var selectionArgs: Array<String>
        var proj: Array<String>
        var cursor: Cursor?

        // get phone numbers
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, id)
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL
        )
        cursor = resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj, selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val tp: Telephone = Telephone()
                    tp.phoneNumber = cursor.getString(0)
                    // getTypeLabel turns the numeric type, plus the row's custom label for custom
                    // types, into a localized display string. That string becomes the phone's
                    // single type entry.
                    val typeCode: Int = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                    val label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        MyEarthLink.appContext.resources, typeCode,
                        cursor.getString(
                            cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.LABEL
                            )
                        )
                    )
                    tp.type.add(label.toString())
                    // Phones are appended to whatever telephones the Contact already holds,
                    // without the duplicate check that emails get.
                    obj!!.telephones.add(tp)
                }
            } finally {
                cursor.close()
            }
        }

        // get names
        proj = arrayOf<String>(
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,  // TODO: We probably should handle middles differently...
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PREFIX,
            ContactsContract.CommonDataKinds.StructuredName.SUFFIX
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                var str: String?
                if (cursor.moveToNext()) {
                    str = cursor.getString(0)
                    obj!!.firstName = if (str != null) str else ""
                    str = cursor.getString(1)
                    obj!!.middleName = if (str != null) str else ""
                    str = cursor.getString(2)
                    obj!!.lastName = if (str != null) str else ""
                    str = cursor.getString(3)
                    obj!!.prefix = if (str != null) str else ""
                    str = cursor.getString(4)
                    obj!!.suffix = if (str != null) str else ""
                }
            } finally {
                cursor.close()
            }
        }

        // get email addresses
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.Email.LABEL
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val email: Contact.EmailNew = Contact.EmailNew()
                    email.email = cursor.getString(0)
                    // Email types use the same localized-label scheme as phones, with the custom
                    // label used for custom types.
                    val typeCode: Int = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
                    val label = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                        MyEarthLink.appContext.resources,
                        typeCode,
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL))
                    )
                    email.type.add(label.toString())
                    // The device loader has already added the addresses it read; only new ones
                    // are added here.
                    if (obj!!.emails.none { it.email == email.email }) obj!!.emails.add(email)
                }
            } finally {
                cursor.close()
            }
        }

        // get nickname
        proj = arrayOf(ContactsContract.CommonDataKinds.Nickname.NAME)
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    val nickname: String? = cursor.getString(0)
                    // An empty value and the literal text "null" are both ignored, and any
                    // nickname already on the Contact is kept.
                    if (!nickname.isNullOrEmpty() && nickname != "null") {
                        obj!!.nickname = nickname
                    }
                }
            } finally {
                cursor.close()
            }
        }

        // get addresses
        proj = arrayOf<String>(
            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
            "data5",
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
            "data2",
            "data3"
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val addr: Address = Address()
                    addr.streetAddress = cursor.getString(0)
                    addr.pobox = cursor.getString(1)
                    addr.city = cursor.getString(2)
                    addr.state = cursor.getString(3)
                    addr.postalCode = cursor.getString(4)
                    addr.country = cursor.getString(5)
                    // The type code and custom label from indexes 6 and 7 give a localized label,
                    // stored as the address's only type.
                    val typeCode: Int = cursor.getInt(6)
                    val label = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                        MyEarthLink.appContext.resources,
                        typeCode,
                        cursor.getString(7)
                    )
                    addr.type.add(label.toString())
                    obj!!.addresses.add(addr)
                }
            } finally {
                cursor.close()
            }
        }

        // Get Instant messenger accounts
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Im.DATA,
            ContactsContract.CommonDataKinds.Im.PROTOCOL,
            ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
            ContactsContract.CommonDataKinds.Im.TYPE,
            ContactsContract.CommonDataKinds.Im.LABEL
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val imnew: Contact.InstantMessengerNew = Contact.InstantMessengerNew()
                    imnew.address = cursor.getString(0)
                    // Index 1 holds the protocol, not the account type. getProtocolLabel maps it
                    // to a protocol name and uses the custom protocol at index 2 for custom
                    // entries.
                    val typeCode: Int = cursor.getInt(1)
                    val label = ContactsContract.CommonDataKinds.Im.getProtocolLabel(
                        MyEarthLink.appContext.resources, typeCode,
                        cursor.getString(2)
                    )

                    // The protocol label is used as the type
                    imnew.type = mutableListOf(label.toString())
                    obj!!.instantMessengers.add(imnew)
                }
            } finally {
                cursor.close()
            }
        }

        // get company/organizational data
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            ContactsContract.CommonDataKinds.Organization.TITLE,
            ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
            ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                // Only the first organization is used
                if (cursor.moveToNext()) {
                    val orgNew: Contact.OrganizationNew = Contact.OrganizationNew()
                    orgNew.companyName = cursor.getString(0)
                    // The last non-empty of title, department and job description becomes the unit name
                    for (n in 1..3) {
                        val unit = cursor.getString(n)
                        if (!unit.isNullOrEmpty()) {
                            orgNew.unitName = unit
                        }
                    }
                    obj!!.organizations.add(orgNew)
                }
            } finally {
                cursor.close()
            }
        }

        // get spouse data
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Relation.NAME,
            ContactsContract.CommonDataKinds.Relation.TYPE
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Accept some of these as spouse
                    val type: Int = cursor.getInt(1)
                    // Only partner, domestic partner and spouse relations are kept; a parent or
                    // sibling row, for example, is skipped. Only the relation name text is stored.
                    if (type == ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER
                        || type == ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER
                        || type == ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE
                    ) {
                        val spouse: Contact.SpouseNew = Contact.SpouseNew()
                        spouse.spouse = cursor.getString(0)
                        obj!!.spouses.add(spouse)
                    }
                }
            } finally {
                cursor.close()
            }
        }

        // get special date data
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Event.START_DATE,
            ContactsContract.CommonDataKinds.Event.TYPE
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val type: Int = cursor.getInt(1)
                    val bdayTypeCode: Int = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
                    val annTypeCode: Int = ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY
                    // Dates are stored as the raw START_DATE text with no parsing. Events that are
                    // neither birthdays nor anniversaries are dropped.
                    if (type == bdayTypeCode) {
                        val bday: Contact.BirthdayNew = Contact.BirthdayNew()
                        bday.birthday = cursor.getString(0)
                        obj!!.birthdays.add(bday)
                    } else if (type == annTypeCode) {
                        val bday: Contact.AnniversaryNew = Contact.AnniversaryNew()
                        bday.anniversary = cursor.getString(0)
                        obj!!.anniversaries.add(bday)
                    }
                    // TODO: Handle custom types and associate to earthlink Date thing?
                }
            } finally {
                cursor.close()
            }
        }

        // get notes
        proj = arrayOf(ContactsContract.CommonDataKinds.Note.NOTE)
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each note row becomes its own note entry, so a contact can end up with
                    // several notes.
                    val note: Contact.NoteNew = Contact.NoteNew()
                    note.note = cursor.getString(0)
                    obj!!.notes.add(note)
                }
            } finally {
                cursor.close()
            }
        }

        // get websites
        proj = arrayOf(
            ContactsContract.CommonDataKinds.Website.URL,
            ContactsContract.CommonDataKinds.Website.TYPE,
            ContactsContract.CommonDataKinds.Website.LABEL
        )
        selection = (ContactsContract.Data.MIMETYPE
                + " = ? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?")
        selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, id)
        cursor = resolver.query(
            ContactsContract.Data.CONTENT_URI,
            proj,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    val link: Url = Url()
                    link.url = cursor.getString(0)
                    // TODO: For now use hand coded defines for web to match android
                    // Not sure if this is the best for all languages though
                    var name: String
                    // TYPE_CUSTOM and TYPE_OTHER use the row's label and fall back to "WORK" when
                    // it is null. Every type not listed becomes "WORK".
                    when (cursor.getInt(1)) {
                        ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM,
                        ContactsContract.CommonDataKinds.Website.TYPE_OTHER -> name =
                            cursor.getString(2) ?: "WORK"

                        ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE -> name =
                            "HOMEPAGE"

                        ContactsContract.CommonDataKinds.Website.TYPE_BLOG -> name = "BLOG"
                        ContactsContract.CommonDataKinds.Website.TYPE_PROFILE -> name = "PROFILE"
                        ContactsContract.CommonDataKinds.Website.TYPE_HOME -> name = "HOME"
                        ContactsContract.CommonDataKinds.Website.TYPE_FTP -> name = "FTP"
                        else -> name = "WORK"
                    }
                    // Each website gets exactly one type string, chosen by the mapping above.
                    link.type.add(name)
                    obj!!.urls.add(link)
                }
            } finally {
                cursor.close()
            }
        }
    }

    /**
     * Acts as a tie-break that compares ids as plain strings when both are present, so "DEV10"
     * sorts before "DEV9" and device ids sort by their text. If either id is null or empty, the
     * two items compare equal.
     */
    override fun compareMore(compareItem: ABWrapperBase<Contact>): Int {
        val id = this.obj?.id
        val id2 = compareItem.obj?.id

        // Order by id when both have one
        return if (!id.isNullOrEmpty() && !id2.isNullOrEmpty()) {
            id.compareTo(id2)
        } else 0
    }

    // Returns true if contact contains a non-empty e-mail address with an "@".
    fun containsAtLeastOneEmail(): Boolean {
        // A null obj or an empty email list gives false. An address such as "bob" without "@" does
        // not count.
        return obj?.emails.orEmpty().any { emailNew ->
            val email = emailNew.email
            !email.isNullOrEmpty() && email.contains("@")
        }
    }

    // Returns the first non-empty e-mail address if any; otherwise returns null.
    // If more than one, try to find one with a "pref" type first;
    // otherwise return the one with the lowest ordinal.
    val bestEmailAddress: String? get() {
        // Starts at 1000, so a non-preferred address only wins if its ordinal is below 1000. If
        // none is below that and none is "pref", the result is null.
        var bestOrdinal: Int = 1000
        var bestEmail: String? = null
        obj?.emails?.forEach { emailNew ->
            val isPref: Boolean = ListUtils.containsStringIgnoreCase(emailNew.type, "pref")
            val email = emailNew.email
            // If reading the ordinal throws, it is treated as 0, which favours that address.
            val ordinal: Int = try { emailNew.ordinal } catch (_: Exception) { 0 }
            if (!email.isNullOrEmpty() && email.contains("@")) {
                // Trace: [a@x ordinal 2, b@x ordinal 1, c@x "pref" ordinal 5] picks a (2 < 1000),
                // then b (1 < 2), then returns c at once because it is preferred. A "pref" entry
                // wins whatever its ordinal, and the first such entry ends the search.
                if (ordinal < bestOrdinal || isPref) {
                    bestEmail = email
                    if (isPref) {
                        // take first preferred
                        return bestEmail
                    } else {
                        // select lowest ordinal
                        bestOrdinal = ordinal
                    }
                }
            }
        }
        return bestEmail
    }

    /*******************************************************************
     * Sets the photo bitmap - safer to use this to set the photo than
     * to set it directly.  Handles the base64 encoding as needed.
     * The photo will be null if photo needs to be removed.
     *******************************************************************/
    fun setContactPhoto(photo: Bitmap?) {
        // With no Contact, nothing changes, including the cached bitmap.
        if (obj == null) {
            return
        }

        if (photo != null) {
            // Create encoded photo, lowering the quality until it fits
            val os: ByteArrayOutputStream = ByteArrayOutputStream()
            // Quality falls by 5 after each try: 100, 95, …, 5. After the try at 5, quality
            // becomes 0 and the loop stops, so quality 0 is never tried. At most 20 compressions
            // run, and the last output is kept even if it is still over MAX_PHOTO_SIZE.
            var quality: Int = 100
            do {
                os.reset()
                photo.compress(Bitmap.CompressFormat.JPEG, quality, os)
                quality -= 5
            } while (os.size() > MAX_PHOTO_SIZE && quality > 0)
            var data: ByteArray? = null
            data = os.toByteArray()
            if (data != null) {
                // Base64 text is what gets stored in encodedPhoto. generatePhotoBitmap reverses
                // this by mapping URL-safe characters back before decoding.
                val encodedData: String? = Base64.encodeToString(data, 0xA)
                if (!encodedData.isNullOrEmpty()) {
                    // Create photo new object and make it the only value
                    val pnew: Contact.PhotoNew = Contact.PhotoNew()
                    pnew.encodedPhoto = encodedData
                    // The image type is fixed to "JPEG" because compress above always writes JPEG.
                    pnew.imageType = "JPEG"
                    obj!!.photos.clear()
                    obj!!.photos.add(pnew)
                }
            }
        } else {
            // No photo - make sure everything is cleared out
            obj!!.photos.clear()
        }

        // Dirty this bitmap for update later
        photoBitmap = null
    }

    /**
     * MAX_PHOTO_SIZE is 11 × 1024 bytes of compressed JPEG, checked before base64 encoding, which
     * makes the stored text about a third larger.
     */
    companion object {
        /**
         * Every wrapper passes this one item type to the base, header rows included. Headers are
         * told apart only by isHeader.
         */
        private const val ITEM_TYPE: Int = 0
        // 11 KB
        private const val MAX_PHOTO_SIZE: Int = 11264
    }
}
