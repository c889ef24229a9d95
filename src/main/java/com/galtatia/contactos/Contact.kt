/*
 * Immutable record pairing an id, name and phone number with its ContactType.
 */
package com.galtatia.contactos

data class Contact(
    val id: Long,
    val name: String,
    val phoneNumber: String,
    val type: ContactType
)
