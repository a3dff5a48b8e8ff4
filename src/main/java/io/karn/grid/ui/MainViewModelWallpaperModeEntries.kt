/*
 * Exposes every wallpaper mode as a shared entries list.
 */
package io.karn.grid.ui

import io.karn.grid.model.WallpaperMode

import kotlin.enums.EnumEntries

internal val WallpaperModeEntries: EnumEntries<WallpaperMode> = WallpaperMode.entries
