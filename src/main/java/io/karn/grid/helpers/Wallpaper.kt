package io.karn.grid.helpers

import androidx.compose.ui.graphics.ImageBitmap

/**
 * What the home screen draws behind the grid: [wallpaper] under everything and
 * [blurredWallpaper] where the mode duplicates it.
 */
data class Wallpaper(
    val supportsPrism: Boolean,
    val wallpaper: ImageBitmap?,
    val blurredWallpaper: ImageBitmap?,
)
