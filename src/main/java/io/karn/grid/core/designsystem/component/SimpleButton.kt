/*
 * Builds flat, clickable buttons on top of a Material Surface. SimpleButton sets 3dp rounded
 * corners and zero elevation, and derives the content color from the background color through
 * textColorFor. SimpleButtonWithIcon wraps SimpleButton and lays out a 24dp icon, an 8dp gap and
 * the caller's content in a horizontally padded row. The icon tint reads LocalContentColor, which
 * the Surface provides, so the icon matches the text color.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.ext.textColorFor

@Composable
fun SimpleButton(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.background,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // This Surface overload handles clicks and the disabled state itself, so callers need no extra
    // clickable modifier.
    Surface(
        onClick = onClick,
        modifier = modifier,
        color = color,
        enabled = enabled,
        shape = RoundedCornerShape(3.dp),
        contentColor = color.textColorFor(),
        elevation = 0.dp,
        content = content
    )
}

@Composable
fun SimpleButtonWithIcon(
    modifier: Modifier = Modifier,
    contentColor: Color = MaterialTheme.colors.background,
    icon: Int,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The contentColor argument becomes the button's surface color. SimpleButton then derives the
    // foreground color from it.
    SimpleButton(
        modifier = modifier,
        color = contentColor,
        enabled = enabled,
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint comes from LocalContentColor.current, which here is the contentColor that
            // the enclosing Surface set.
            Icon(
                painter = painterResource(id = icon),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .padding(1.dp),
                tint = LocalContentColor.current,
            )
            // Keeps an 8dp horizontal gap between the icon and the content in the row.
            Spacer(modifier = Modifier.size(8.dp))
            content()
        }
    }
}
