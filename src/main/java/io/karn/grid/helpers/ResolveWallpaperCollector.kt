/*
 * Collects wallpaper emissions from the provider, scales each bitmap and its blurred copy to the
 * enclosing BoxWithConstraints' maximum size, and writes a Wallpaper into the shared state. The
 * mode decides which scaled images land in which slot. collectLatest cancels work on an older
 * emission once a newer one arrives. The function suspends for as long as the flow runs, so
 * callers launch it in a coroutine.
 */
package io.karn.grid.helpers

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import io.karn.grid.manager.WallpaperManager
import io.karn.grid.manager.getScaledWallpaper
import io.karn.grid.model.WallpaperMode
import kotlinx.coroutines.flow.collectLatest

suspend fun resolveWallpaperCollector(
    wallpaperProvider: WallpaperManager.Provider,
    scope: BoxWithConstraintsScope,
    state: MutableState<Wallpaper>,
    mode: WallpaperMode,
) {
    wallpaperProvider.wallpaper.collectLatest {
        // A null emission yields supportsPrism false and passes null bitmaps into
        // getScaledWallpaper.
        val supportsPrism = it?.supportsPrism ?: false

        val wallpaper = it?.bitmap

        // Constraints are read on every emission, so scaling uses the size current at that moment.
        val screenHeight = scope.constraints.maxHeight
        val screenWidth = scope.constraints.maxWidth

        val scaledWallpaper =
            wallpaper.getScaledWallpaper(
                screenHeight,
                screenWidth,
            )?.asImageBitmap()

        // The blurred copy is scaled on every emission, even for modes that never use it.
        val blurredWallpaper =
            it?.bitmapBlurred.getScaledWallpaper(
                screenHeight,
                screenWidth,
            )?.asImageBitmap()

        state.value =
            when (mode) {
                WallpaperMode.DEFAULT -> Wallpaper(
                    supportsPrism = supportsPrism,
                    wallpaper = null,
                    blurredWallpaper = null,
                )

                WallpaperMode.ORIGINAL -> Wallpaper(
                    supportsPrism = supportsPrism,
                    wallpaper = scaledWallpaper,
                    blurredWallpaper = null,
                )

                // DUPLICATE places the sharp scaled image in the blurred slot and leaves the
                // primary slot null.
                WallpaperMode.DUPLICATE -> Wallpaper(
                    supportsPrism = supportsPrism,
                    wallpaper = null,
                    blurredWallpaper = scaledWallpaper,
                )

                WallpaperMode.ORIGINAL_AND_BLURRED -> Wallpaper(
                    supportsPrism = supportsPrism,
                    wallpaper = scaledWallpaper,
                    blurredWallpaper = blurredWallpaper,
                )

                // BLURRED places the blurred image in the primary slot.
                WallpaperMode.BLURRED -> Wallpaper(
                    supportsPrism = supportsPrism,
                    wallpaper = blurredWallpaper,
                    blurredWallpaper = null,
                )
            }
    }
}
