/*
 * Returns a new array of every WallpaperMode constant, in declaration order, on each invocation.
 */
package io.karn.grid.model

object WallpaperModeValues : () -> Array<WallpaperMode> {
  override operator fun invoke(): Array<WallpaperMode> = WallpaperMode.entries.toTypedArray()
}
