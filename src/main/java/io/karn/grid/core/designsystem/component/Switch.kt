/*
 * Checkmark shows a checked or unchecked drawable for a boolean and animates the swap with
 * AnimatedContent whenever the value changes. The drawable is drawn at 24dp, centered, and tinted
 * with the given color.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R

@Composable
fun Checkmark(checked: Boolean, modifier: Modifier = Modifier, color: Color = MaterialTheme.colors.onSurface) {
    // The lambda uses targetChecked rather than checked, so during a transition the outgoing and
    // incoming content each draw their own state.
    AnimatedContent(checked) { targetChecked ->
        val iconId = if (targetChecked) painterResource(id = R.drawable.ic_fluent_checked)
        else painterResource(id = R.drawable.ic_fluent_unchecked)

        // wrapContentSize comes before size, so the icon stays 24dp and centered even when the
        // caller's modifier gives it a larger minimum size.
        Image(
            iconId,
            null,
            modifier = modifier
                .wrapContentSize(align = Alignment.Center)
                .size(24.dp),
            colorFilter = ColorFilter.tint(color),
        )
    }
}
