/*
 * Entry activity that, on creation, sets its Compose content to ContactScreen wrapped in
 * ContactAppTheme.
 */
package com.galtatia.contactos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ContactAppTheme {
                ContactScreen()
            }
        }
    }
}
