/*
 * Keeps the contact list as Compose state, loads it through ContactManager, and derives a
 * search-filtered, letter-grouped view from it. Each add, update or delete calls ContactManager in
 * viewModelScope. On success it then calls loadContacts, and it always reports the result through
 * onComplete. filteredContacts and getGroupedContacts recompute from allContacts and the
 * externally writable searchQuery on every read.
 */
package com.galtatia.contactos

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ContactViewModel(private val contactManager: ContactManager) : ViewModel() {
    var allContacts by mutableStateOf<List<Contact>>(emptyList())
        private set
    
    var searchQuery by mutableStateOf("")
    
    var isRefreshing by mutableStateOf(false)
        private set

    fun loadContacts() {
        viewModelScope.launch {
            isRefreshing = true
            allContacts = contactManager.fetchContacts().sortedBy { it.name.lowercase() }
            isRefreshing = false
        }
    }

    fun addContact(name: String, phone: String, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val success = contactManager.addContact(name, phone)
            // loadContacts starts its own coroutine, so onComplete may run before the refreshed
            // list is in place.
            if (success) loadContacts()
            onComplete(success)
        }
    }

    fun updateContact(id: Long, name: String, phone: String, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val success = contactManager.updateContact(id, name, phone)
            if (success) loadContacts()
            onComplete(success)
        }
    }

    fun deleteContact(id: Long, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val success = contactManager.deleteContact(id)
            if (success) loadContacts()
            onComplete(success)
        }
    }

    val filteredContacts: List<Contact>
        get() = if (searchQuery.isEmpty()) allContacts
        else allContacts.filter { 
            // Names match without regard to case, while phone numbers match as a plain substring,
            // so "555" matches "+1 555-0100".
            it.name.contains(searchQuery, ignoreCase = true) || 
            it.phoneNumber.contains(searchQuery) 
        }

    fun getGroupedContacts(): Map<Char, List<Contact>> {
        // Names are keyed by their uppercased first letter, so "alice" and "Adam" both land under
        // 'A'; empty names go under '#'.
        return filteredContacts.groupBy { it.name.firstOrNull()?.uppercaseChar() ?: '#' }
    }
}
