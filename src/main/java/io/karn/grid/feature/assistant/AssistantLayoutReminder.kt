package io.karn.grid.feature.assistant

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Paragraph

/**
 * "Reminder" heading paragraph for the Assistant screen, with vertical padding.
 */
@Composable
fun AssistantLayoutReminder() {
    // Matches the Sync heading's 8dp vertical padding; change both together to keep headings
    // aligned.
    Paragraph(
        "Reminder",
        modifier = Modifier.padding(
            vertical = 8.dp
        )
    )
}
