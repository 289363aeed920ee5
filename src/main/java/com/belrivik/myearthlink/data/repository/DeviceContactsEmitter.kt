/*
 * Builds a list of device address-book contacts changed since a given time by reading the Android
 * contacts provider in three passes. The contact pass creates one ContactWrapper per contact row.
 * The email and phone passes then attach data rows to those wrappers by matching contact ids, so
 * the contact pass must run first. The finished list is emitted once to the collector.
 */
package com.belrivik.myearthlink.data.repository

import android.provider.ContactsContract
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Telephone
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only contacts whose last-updated timestamp is strictly greater than lastSyncTimeInMillis are
 * selected, and the list is emitted even when it is empty.
 */
internal suspend fun FlowCollector<List<ContactWrapper>>.emitDeviceContacts(lastSyncTimeInMillis: Long) {
    val deviceContacts = arrayListOf<ContactWrapper>()
    val context = MyEarthLink.appContext.contentResolver

    // Step 1: Fetch contacts
    val contactProjection = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)
    // A null cursor skips this pass, which leaves the list empty, so the later passes attach
    // nothing.
    val contactCursor = context.query(
        ContactsContract.Contacts.CONTENT_URI,
        contactProjection,
        "${ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP} > ?",
        arrayOf(lastSyncTimeInMillis.toString()),
        null
    )

    contactCursor?.use { cursor ->
        val idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID)
        val nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
        while (cursor.moveToNext()) {
            val contactId = cursor.getString(idColumn)
            val displayName = cursor.getString(nameColumn)
            // Rows without an id or display name are skipped, and their emails and phones are then
            // dropped because later lookups find no wrapper.
            if (!contactId.isNullOrEmpty() && !displayName.isNullOrEmpty())
                // The DEV prefix is added here and again when data rows are read, so provider id
                // 42 becomes DEV42 on both sides and the two match.
                deviceContacts.add(ContactWrapper("DEV$contactId", displayName))
        }
    }

    // Step 2: Fetch emails
    val emailProjection = arrayOf(
        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        ContactsContract.CommonDataKinds.Email.ADDRESS,
        ContactsContract.CommonDataKinds.Email.TYPE,
        ContactsContract.CommonDataKinds.Email.LABEL
    )
    // Email rows are filtered by their owning contact's timestamp, the same filter used in step 1.
    val emailCursor = context.query(
        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        emailProjection,
        "${ContactsContract.CommonDataKinds.Email.CONTACT_LAST_UPDATED_TIMESTAMP} > ?",
        arrayOf(lastSyncTimeInMillis.toString()),
        null
    )

    emailCursor?.use { cursor ->
        val contactIdColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
        val addressColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
        val typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)
        while (cursor.moveToNext()) {
            val contactId = "DEV${cursor.getString(contactIdColumn)}"
            // Each data row scans the whole list, and rows whose contact was not selected in step
            // 1 find nothing and are ignored.
            val existingContact = deviceContacts.find { it.obj?.id == contactId }
            if (existingContact != null) {
                val email = Contact.EmailNew()
                email.email = cursor.getString(addressColumn)
                // getTypeLabel turns the numeric type into display text, and it uses the stored
                // label for custom types.
                val type = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                    MyEarthLink.appContext.resources,
                    cursor.getInt(typeColumn),
                    cursor.getString(labelColumn)
                )
                email.type.add(type.toString())
                existingContact.obj?.emails?.add(email)
            }
        }
    }

    // Step 3: Fetch phones
    val phoneProjection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.TYPE,
        ContactsContract.CommonDataKinds.Phone.LABEL
    )
    // This query has no timestamp filter, so every phone row is read, and the lookup below keeps
    // only phones that belong to contacts selected in step 1.
    val phoneCursor = context.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        phoneProjection,
        null,
        null,
        null
    )

    phoneCursor?.use { cursor ->
        val contactIdColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
        val numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
        val typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
        val labelColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)
        while (cursor.moveToNext()) {
            val contactId = "DEV${cursor.getString(contactIdColumn)}"
            val existingContact = deviceContacts.find { it.obj?.id == contactId }
            if (existingContact != null) {
                val phone = Telephone()
                phone.phoneNumber = cursor.getString(numberColumn)
                val type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    MyEarthLink.appContext.resources,
                    cursor.getInt(typeColumn),
                    cursor.getString(labelColumn)
                ).toString()
                phone.type.add(type)
                existingContact.obj?.telephones?.add(phone)
            }
        }
    }
    // One list is emitted after all three passes, so collectors never see a contact before its
    // emails and phones are attached.
    emit(deviceContacts)
}
