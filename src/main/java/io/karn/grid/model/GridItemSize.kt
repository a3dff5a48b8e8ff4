package io.karn.grid.model

import androidx.compose.ui.unit.IntSize

/**
 * Tile sizes in grid cells: REGULAR is 2x2, WIDE is 4x2 and TINY is 1x1. [stableId] is the stored
 * form that GridItemKt.convertFromStableId reads back.
 */
enum class GridItemSize(val stableId: Int) {
    REGULAR(1),
    WIDE(2),
    TINY(0);

    fun toIntSize(): IntSize = when (this) {
        REGULAR -> IntSize(2, 2)
        WIDE -> IntSize(4, 2)
        TINY -> IntSize(1, 1)
    }

    companion object {
        /** The size with these cells; any other shape is TINY. */
        fun of(size: IntSize): GridItemSize = entries.firstOrNull { it.toIntSize() == size } ?: TINY
    }
}
