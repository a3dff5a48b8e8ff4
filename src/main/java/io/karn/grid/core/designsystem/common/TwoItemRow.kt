/*
 * Lays out a title over a dimmer subtitle in a column that takes the spare width, with a
 * caller-supplied item after it, all centred vertically in one row.
 */
package io.karn.grid.core.designsystem.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * A title over a dimmer subtitle, with [secondItem] at the end of the row. With [singleLine] each
 * text keeps to one ellipsized line.
 */
@Composable
fun TwoItemRow(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    singleLine: Boolean = false,
    secondItem: @Composable () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the texts only the width secondItem leaves, so long text wraps or
        // ellipsizes instead of pushing the trailing item out.
        Column(modifier = Modifier.weight(1f)) {
            // Int.MAX_VALUE means no line limit, so Ellipsis only takes effect once singleLine
            // caps the text at 1 line.
            Text(
                text = title,
                style = MaterialTheme.typography.subtitle1,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
            // Alpha 0.6 of the current content colour is what makes the subtitle dimmer than the
            // title.
            Text(
                text = subtitle,
                style = MaterialTheme.typography.caption,
                color = LocalContentColor.current.copy(alpha = 0.6f),
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Placed after the weighted column, so it sits at the row's end.
        secondItem()
    }
}
