/*
 * Three text composables for sheet content, all styled from the theme's typography: a full-width
 * heading row with an optional trailing slot, a dimmed section label, and a body paragraph with no
 * padding of its own.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A sheet's heading, with [endSlot] (a close icon, say) at the end of the row.
 */
@Composable
fun Title(
    title: String,
    modifier: Modifier = Modifier,
    endSlot: @Composable RowScope.() -> Unit = {},
) {
    // The 16dp horizontal inset matches Subtitle's, so headings and section labels line up.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title the space endSlot leaves, which keeps the slot at the row's
        // end.
        Text(text = title, style = MaterialTheme.typography.h5, modifier = Modifier.weight(1f))
        // endSlot runs in RowScope, so its content can use weight or alignment itself.
        endSlot()
    }
}

/**
 * A section heading inside a sheet.
 */
@Composable
fun Subtitle(text: String, modifier: Modifier = Modifier) {
    // Alpha 0.6 of the current content colour dims the label against the surrounding text.
    Text(
        text = text,
        style = MaterialTheme.typography.subtitle2,
        color = LocalContentColor.current.copy(alpha = 0.6f),
        modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * Unlike Title and Subtitle it adds no padding; the caller's modifier sets all spacing.
 */
@Composable
fun Paragraph(text: String, modifier: Modifier = Modifier) {
    Text(text = text, style = MaterialTheme.typography.body1, modifier = modifier)
}
