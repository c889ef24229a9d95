/*
 * Reads and writes device contacts through the content resolver, each call switched to the IO
 * dispatcher. fetchContacts builds one Contact per contact id from phone rows and flags those with
 * a WhatsApp profile row. Add, update and delete return whether the provider changed anything.
 */
package com.galtatia.contactos

import android.content.*
import android.content.ContentProviderOperation.*
import android.provider.ContactsContract.*
import android.provider.ContactsContract.CommonDataKinds.*
import kotlinx.coroutines.*

class ContactManager(context: Context) {
    private val resolver = context.contentResolver
    // Rows of this MIME type only mark a contact as on WhatsApp; their values are never read.
    private val whatsApp = "vnd.android.cursor.item/vnd.com.whatsapp.profile"

    // Add and update both write these two kinds, each value into DATA1.
    private fun rows(name: String, phone: String) = listOf(StructuredName.CONTENT_ITEM_TYPE to name, Phone.CONTENT_ITEM_TYPE to phone)

    suspend fun fetchContacts() = withContext(Dispatchers.IO) {
        val contacts = LinkedHashMap<Long, Contact>()
        val onWhatsApp = HashSet<Long>()
        val columns = arrayOf(Data.CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME, Data.DATA1)
        resolver.query(Data.CONTENT_URI, columns, "${Data.MIMETYPE} IN (?, ?)", arrayOf(Phone.CONTENT_ITEM_TYPE, whatsApp), null)?.use {
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // getOrPut keeps only a contact's first phone row; a contact with only a WhatsApp
                // row gets no entry.
                if (it.getString(1) == whatsApp) onWhatsApp += id
                else contacts.getOrPut(id) { Contact(id, it.getString(2) ?: "", it.getString(3), ContactType.PHONE) }
            }
        }
        // Flagging waits until every row is read, since a WhatsApp row may come before the phone
        // row.
        contacts.values.map { if (it.id in onWhatsApp) it.copy(type = ContactType.WHATSAPP) else it }
    }

    suspend fun addContact(name: String, phone: String) = withContext(Dispatchers.IO) {
        val operations = arrayListOf(newInsert(RawContacts.CONTENT_URI).build())
        rows(name, phone).mapTo(operations) {
            // Back reference 0 sets RAW_CONTACT_ID to the id returned by the raw contact insert at
            // index 0.
            newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, it.first).withValue(Data.DATA1, it.second).build()
        }
        runCatching { resolver.applyBatch(AUTHORITY, operations) }.isSuccess
    }

    suspend fun updateContact(id: Long, name: String, phone: String) = withContext(Dispatchers.IO) {
        val selection = "${Data.CONTACT_ID} = ? AND ${Data.MIMETYPE} = ?"
        // update never inserts, so success means an existing name or phone row matched, e.g. 0 + 1
        // = 1 gives true.
        rows(name, phone).sumOf { resolver.update(Data.CONTENT_URI, ContentValues().apply { put(Data.DATA1, it.second) }, selection, arrayOf("$id", it.first)) } > 0
    }

    suspend fun deleteContact(id: Long) = withContext(Dispatchers.IO) {
        resolver.delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, null) > 0
    }
}
