/*
 * Declares WallpaperModeCompanion as an empty class with no members or state.
 */
package io.karn.grid.model

class WallpaperModeCompanion
