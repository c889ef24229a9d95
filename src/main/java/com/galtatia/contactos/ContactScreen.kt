/*
 * Shows contacts grouped under the view model's headings, with a search field and pull to refresh,
 * once read and write contacts permissions are granted. Tapping a row or Add puts a Contact into
 * the local editing state, which opens a dialog. Its Save and Delete go through the view model,
 * and the dialog closes only when the view model reports success.
 */
package com.galtatia.contactos

import android.Manifest.permission.*
import android.widget.Toast
import androidx.activity.compose.*
import androidx.activity.result.contract.ActivityResultContracts.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.material3.pulltorefresh.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.platform.*
import androidx.lifecycle.viewmodel.compose.*

@Composable
fun ContactAppTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)

@Composable
fun ContactScreen() {
    val context = LocalContext.current
    // The factory runs only when no ContactViewModel is stored for this owner, so the manager is
    // not rebuilt on recomposition.
    val viewModel = viewModel { ContactViewModel(ContactManager(context)) }
    // Loads only if none of the requested permissions was denied.
    val permissions = rememberLauncherForActivityResult(RequestMultiplePermissions()) { if (false !in it.values) viewModel.loadContacts() }
    LaunchedEffect(Unit) { permissions.launch(arrayOf(READ_CONTACTS, WRITE_CONTACTS)) }
    var editing by remember { mutableStateOf<Contact?>(null) }
    Column {
        TextField(viewModel.searchQuery, { viewModel.searchQuery = it }, label = { Text("Search") })
        // Id 0 marks a new contact: Save sends it to addContact, and no Delete button is shown.
        Button({ editing = Contact(0, "", "", ContactType.PHONE) }) { Text("Add") }
        PullToRefreshBox(viewModel.isRefreshing, viewModel::loadContacts) {
            LazyColumn(Modifier.fillMaxSize()) {
                viewModel.getGroupedContacts().forEach { (letter, contacts) ->
                    item { Text("$letter") }
                    items(contacts) {
                        ListItem({ editing = it }, supportingContent = { Text(it.phoneNumber) }, trailingContent = { Text(it.type.name) }) { Text(it.name) }
                    }
                }
            }
        }
    }
    editing?.run {
        // On failure the dialog stays open with the edits kept, and a toast is shown.
        val onComplete = { success: Boolean -> if (success) editing = null else Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show() }
        val save = { if (id == 0L) viewModel.addContact(name, phoneNumber, onComplete) else viewModel.updateContact(id, name, phoneNumber, onComplete) }
        AlertDialog({ editing = null }, { TextButton(save) { Text("Save") } }, dismissButton = {
            if (id != 0L) TextButton({ viewModel.deleteContact(id, onComplete) }) { Text("Delete") }
        }, text = {
            Column {
                // Each keystroke replaces editing with a copy, which recomposes the dialog with
                // the new text.
                TextField(name, { editing = copy(name = it) }, label = { Text("Name") })
                TextField(phoneNumber, { editing = copy(phoneNumber = it) }, label = { Text("Phone") })
            }
        })
    }
}
