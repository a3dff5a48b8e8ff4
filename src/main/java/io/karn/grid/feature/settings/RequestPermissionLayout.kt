/*
 * Shows the title and explanation for one of two permissions, with Allow and Not now buttons. The
 * buttons only forward to the caller's callbacks. Nothing here requests the permission itself.
 */
package io.karn.grid.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.SimpleButton
import io.karn.grid.core.designsystem.component.Title

/**
 * Explains why the launcher asks for the "notifications" or "contacts" permission, with the
 * choice to allow it or not.
 */
@Composable
fun RequestPermissionLayout(permission: String, onAllow: () -> Unit, onReject: () -> Unit) {
    // Only the exact string "notifications" gets the notification text. Any other value, including
    // an unexpected one, falls to the contacts text.
    val (title, reason) = when (permission) {
        "notifications" -> "Notification badges" to
            "Allow notification access so tiles can show counts, previews and media, and the assistant can summarize them."
        else -> "Contacts on tiles" to "Allow access to your contacts so the contacts tile can show your favorites."
    }
    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        Title(title = title)
        Paragraph(text = reason, modifier = Modifier.padding(horizontal = 16.dp))
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Allow uses the primary colour, while Not now keeps SimpleButton's default colour.
            SimpleButton(color = MaterialTheme.colors.primary, onClick = onAllow) {
                Paragraph(text = "Allow", modifier = Modifier.padding(12.dp))
            }
            SimpleButton(onClick = onReject) {
                Paragraph(text = "Not now", modifier = Modifier.padding(12.dp))
            }
        }
    }
}
