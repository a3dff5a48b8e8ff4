/*
 * Turns UI events into writes on the shared view model's state: wallpaper offset, home screen
 * capture, accent color, theme, and tile radius and alpha. Radius and alpha are clamped and null
 * accent colors are ignored, while theme changes are also reported to analytics.
 */
package io.karn.grid.ui

import android.os.Bundle

import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.viewModelScope

import io.karn.grid.helpers.analytics

import kotlinx.coroutines.launch
import timber.log.Timber

internal class MainViewModelWallpaperManager(
    private val model: MainViewModel,
) {
    fun onOffsetChanged(offset: IntOffset) {
        model.wallpaperOffset.value = offset
    }

    fun onWallpaperCaptured(screenshot: GraphicsLayer) {
        // Where the screen can't be drawn to a bitmap, the last capture kept stays.
        model.viewModelScope.launch {
            // The capture runs in the view model's scope because converting the layer to a bitmap
            // suspends.
            runCatching { screenshot.toImageBitmap() }
                .onSuccess { model.homeScreenScreenshot.value = it }
                .onFailure { Timber.w(it, "Unable to capture the home screen") }
        }
    }

    fun onAccentColorChanged(accentColor: Int?) {
        // A null color returns early and keeps the current accent.
        model.themeAccentColor.value = accentColor ?: return
    }

    fun onThemeChanged(theme: String) {
        // The bundle is built before the state changes, so "from" holds the previous theme.
        Bundle().apply {
            putString("from", model.theme.value)
            putString("to", theme)
        }.also {
            analytics.logEvent("theme_changed", it)
            analytics.setUserProperty("theme", theme)
        }

        model.theme.value = theme
    }

    // Maps the 0..1 value to a whole radius step between 0 and 6.
    fun onRadiusChanged(value: Float) {
        // For example, 0.5 × 6 gives 3; toInt truncates, so 0.99 gives 5 and only 1.0 reaches 6.
        model.tileRadius.value = (value * 6f).toInt().coerceIn(0, 6)
    }

    fun onAlphaChanged(value: Float) {
        model.tileAlpha.value = value.coerceIn(0f, 1f)
    }
}
