package io.karn.grid.model

import androidx.compose.ui.unit.IntSize

/**
 * Tile sizes in grid cells: REGULAR is 2x2, WIDE is 4x2 and TINY is 1x1.
 */
enum class GridItemSize {
    REGULAR,
    WIDE,
    TINY;

    fun toIntSize(): IntSize = when (this) {
        REGULAR -> IntSize(2, 2)
        WIDE -> IntSize(4, 2)
        TINY -> IntSize(1, 1)
    }
}
