package io.karn.grid.model

/**
 * How the stored wallpaper is drawn behind the grid; [id] is the stable text form.
 */
enum class WallpaperMode(val id: String) {
    DEFAULT("default"),
    ORIGINAL("original"),
    DUPLICATE("duplicate"),
    ORIGINAL_AND_BLURRED("original_and_blurred"),
    BLURRED("blurred"),
}
