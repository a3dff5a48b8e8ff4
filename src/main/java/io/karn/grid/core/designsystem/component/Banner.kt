/*
 * Draws a full-width notice strip with a faint, rounded, tinted background behind a single message
 * text.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun Banner(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.onBackground,
    message: String,
) {
    // Modifier order matters here. The first padding acts as an outer margin, so the background at
    // 10% of backgroundColor is painted only inside it. The second padding then insets the text
    // from the tinted edge.
    Row(
        modifier =
            modifier
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp,
                )
                .background(
                    color = backgroundColor.copy(alpha = 0.1f),
                    shape = RoundedCornerShape(3.dp),
                )
                .fillMaxWidth(fraction = 1f)
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp,
                ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text colour is always onBackground, whichever backgroundColor is passed.
        Text(
            text = message,
            modifier = Modifier,
            color = MaterialTheme.colors.onBackground,
        )
    }
}
