package io.karn.grid.core.designsystem.ext

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Black on light colors and white on dark ones, so text stays readable on this background.
 */
fun Color.textColorFor(): Color = if (luminance() > 0.5f) Color.Black else Color.White

@JvmName("textColorForColor")
fun textColorFor(color: Color): Color = color.textColorFor()
