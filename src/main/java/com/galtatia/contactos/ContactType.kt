/*
 * Enumerates the two kinds of contact entry: phone and WhatsApp.
 */
package com.galtatia.contactos

enum class ContactType {
    PHONE, WHATSAPP
}
