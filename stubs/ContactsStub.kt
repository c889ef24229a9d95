// Stand-in for Android's contacts provider, which Robolectric lacks: data rows in SQLite, raw contacts as ids.
package com.galtatia.contactos

import android.content.*
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class ContactsStub : ContentProvider() {
    private val db = SQLiteDatabase.create(null)
    private var rawContacts = 0L

    override fun onCreate() = true.also { db.execSQL("CREATE TABLE data (raw_contact_id INTEGER, contact_id INTEGER AS (raw_contact_id), mimetype, data1)") }

    override fun getType(uri: Uri) = null

    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) = db.query(
        "(SELECT d.*, n.data1 display_name FROM data d LEFT JOIN data n ON n.contact_id = d.contact_id AND n.mimetype = ?)",
        columns, where, arrayOf("vnd.android.cursor.item/name") + args!!, null, null, order
    )

    override fun insert(uri: Uri, values: ContentValues?) =
        ContentUris.withAppendedId(uri, if (uri.lastPathSegment == "data") db.insertOrThrow("data", null, values) else ++rawContacts)

    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = db.update("data", values, where, args)

    /**
     * Ignores where and args and removes only data rows; Android's contacts provider also deletes
     * the contact's raw contacts.
     */
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = db.delete("data", "contact_id = ?", arrayOf(uri.lastPathSegment))
}
