package io.karn.grid.feature.assistant

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Paragraph

/**
 * "Sync" heading paragraph for the Assistant screen, with vertical padding.
 */
@Composable
fun AssistantLayoutSync() {
    // Uses the same 8dp vertical padding as the Reminder heading, so section headings stay evenly
    // spaced.
    Paragraph(
        "Sync",
        modifier = Modifier.padding(
            vertical = 8.dp
        )
    )
}
