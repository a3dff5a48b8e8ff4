/*
 * Sets the device wallpaper from a URI string, then resets the stored offset to zero and the mode
 * to original.
 */
package io.karn.grid.ui

import android.app.Application
import android.net.Uri

import androidx.compose.ui.unit.IntOffset

import io.karn.grid.model.WallpaperMode

internal suspend fun MainViewModel.setWallpaper(uri: String) {
    wallpaperManager.set(getApplication<Application>(), Uri.parse(uri))
    wallpaperOffset.value = IntOffset.Zero
    wallpaperMode.value = WallpaperMode.ORIGINAL
}
