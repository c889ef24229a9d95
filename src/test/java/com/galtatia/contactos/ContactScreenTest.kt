/*
 * Robolectric UI test. It backs ContactsContract with ContactsStub, grants both contact
 * permissions, inserts three contacts and opens MainActivity. It then checks the grouped list and
 * the search filter.
 */
package com.galtatia.contactos

import android.Manifest.permission.*
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ContactScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(ContactsStub::class.java, android.provider.ContactsContract.AUTHORITY)
        Shadows.shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        // The empty name is expected under the # heading.
        runBlocking { listOf("Carl", "bob", "").forEach { ContactManager(app).addContact(it, "1") } }
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun shows(list: String) = rule.waitUntil(5000) {
        // Reads every child of the scrolling list, headers included, joining a row's texts with
        // spaces, e.g. "bob 1 PHONE".
        rule.onNode(hasScrollAction()).onChildren().fetchSemanticsNodes().joinToString { it.config[Text].joinToString(" ") } == list
    }

    @Test fun listsAndSearches() {
        shows("#,  1 PHONE, B, bob 1 PHONE, C, Carl 1 PHONE")
        rule.onNodeWithText("Search").performTextReplacement("BO")
        shows("B, bob 1 PHONE")
    }
}
