/*
 * Gives the app a phone address book to read. install creates an in-memory SQLite database with
 * the provider's column names, stores each Person as one contact with a name, an email and a phone
 * data row, then registers Provider. Provider.query maps each content URI to a table plus an
 * optional mimetype filter. It runs the app's own projection, selection and sort on that table.
 * install must run before the app queries, because db is set only there, and a second call
 * replaces the database.
 */
package com.belrivik.myearthlink.presentation.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import org.robolectric.Robolectric

/**
 * The phone's address book as the contacts provider serves it (Robolectric has none): contacts
 * and their data rows in SQLite, queried with the app's own projections and selections.
 */
object DeviceContacts {
    class Person(val first: String, val last: String, val email: String, val phone: String)

    private lateinit var db: SQLiteDatabase

    /** Puts these people in the phone's address book. */
    fun install(people: List<Person>) {
        db = SQLiteDatabase.create(null)
        // Builds the column list data1 through data15, the generic columns of every data row; each
        // kind keeps its fields in them by position.
        val data = (1..15).joinToString(", ") { "data$it" }
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, contact_last_updated_timestamp INTEGER)")
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, $data)")
        // The view copies the contact's display name and update time onto each data row, so a
        // query on data can select or filter by them.
        db.execSQL("CREATE VIEW data AS SELECT d.*, c.display_name, c.contact_last_updated_timestamp FROM data_rows d JOIN contacts c ON c._id = d.contact_id")
        // Nothing fills deleted_contacts, so queries for deletions find none.
        db.execSQL("CREATE TABLE deleted_contacts (contact_id INTEGER, contact_deleted_timestamp INTEGER)")
        people.forEachIndexed { i, p ->
            val id = (i + 1).toLong()
            db.insert("contacts", null, ContentValues().apply {
                put("_id", id); put("display_name", "${p.first} ${p.last}"); put("contact_last_updated_timestamp", System.currentTimeMillis())
            })
            fun row(mime: String, vararg values: Any) = db.insert("data_rows", null, ContentValues().apply {
                put("contact_id", id); put("mimetype", mime)
                // Value n goes into data(n+1), so for the email row data1 is the address and data2
                // the type. Int values such as Email.TYPE_WORK stay integers, and anything else is
                // stored as text.
                values.forEachIndexed { n, v -> if (v is Int) put("data${n + 1}", v) else put("data${n + 1}", v.toString()) }
            })
            row(StructuredName.CONTENT_ITEM_TYPE, "${p.first} ${p.last}", p.first, p.last)
            row(Email.CONTENT_ITEM_TYPE, p.email, Email.TYPE_WORK)
            row(Phone.CONTENT_ITEM_TYPE, p.phone, Phone.TYPE_MOBILE)
        }
        // Registered under ContactsContract.AUTHORITY, so the app's content queries reach
        // Provider.
        Robolectric.buildContentProvider(Provider::class.java).create(ContactsContract.AUTHORITY)
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val path = uri.pathSegments
            // Email and phone URIs read the same data view but are narrowed to their mimetype. Any
            // other path, such as one carrying a contact id, gets an empty cursor with the
            // requested columns.
            val (table, mime) = when {
                path == listOf("contacts") -> "contacts" to null
                path == listOf("deleted_contacts") -> "deleted_contacts" to null
                path == listOf("data") -> "data" to null
                path == listOf("data", "emails") -> "data" to Email.CONTENT_ITEM_TYPE
                path == listOf("data", "phones") -> "data" to Phone.CONTENT_ITEM_TYPE
                else -> return MatrixCursor(projection ?: arrayOf())
            }
            // For example, selection "contact_id = ?" on data/phones becomes "(contact_id = ?) AND
            // mimetype = ?". The parentheses keep an OR in the app's selection from swallowing the
            // filter, and with neither part the query has no WHERE.
            val where = listOfNotNull(selection?.let { "($it)" }, mime?.let { "mimetype = ?" }).joinToString(" AND ").ifEmpty { null }
            // The mimetype is appended after the app's own arguments, matching where its
            // placeholder sits in the clause.
            val whereArgs = (args.orEmpty().toList() + listOfNotNull(mime)).toTypedArray()
            return db.query(table, projection, where, whereArgs, null, null, sort)
        }

        override fun getType(uri: Uri): String? = null
        /**
         * Writes are ignored: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
