/*
 * Draws a title row with a 20dp dismiss icon at its end, tinted with the theme's onBackground
 * colour; a tap on the icon calls onBackClick.
 */
package io.karn.grid.feature.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R
import io.karn.grid.core.designsystem.component.Title

/**
 * A sheet's title with the close button that goes back.
 */
@Composable
internal fun SheetTitle(title: String, onBackClick: () -> Unit) {
    // The icon is centred vertically in the title's end slot. requiredSize holds it at 20dp
    // whatever constraints the slot passes, and the whole 20dp area is the tap target.
    Title(title = title, endSlot = {
        Image(
            painter = painterResource(R.drawable.ic_fluent_dismiss),
            contentDescription = "Close",
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onBackground),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .requiredSize(20.dp)
                .clickable(onClick = onBackClick),
        )
    })
}
