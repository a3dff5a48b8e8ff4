/*
 * Wraps Material's slider so the thumb and the filled track both use the theme's onBackground
 * colour.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.material.MaterialTheme
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material.Slider as MaterialSlider

/**
 * A 0..1 slider in the theme's content colour.
 */
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // No valueRange is passed, so Material's default range of 0f to 1f applies to value and to
    // what onValueChange reports.
    MaterialSlider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        colors = SliderDefaults.colors(
            thumbColor = MaterialTheme.colors.onBackground,
            activeTrackColor = MaterialTheme.colors.onBackground,
        ),
    )
}
