package io.karn.grid.gridlayout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Which cells of a [columns]-wide grid the tiles take. Offsets are IntOffsets packed into a Long
 * (x in the high 32 bits, y in the low ones), the form the model's GridItem keeps.
 */
class GridState(val columns: Int, val rows: Int = MAX_ROWS) {
    val cellLayout = CellLayout(rows = rows, columns = columns)

    fun clear() = cellLayout.clear()

    /** Marks the item's cells; an item reaching outside the grid takes none. */
    fun insert(item: Item) {
        val offset = unpackOffset(item.offset)
        if (cellLayout.isWithinBounds(offset, item.size)) {
            cellLayout.mark(offset, item.size)
        }
    }

    data class Item(val uuid: String, val offset: Long, val size: IntSize)

    companion object {
        const val MAX_ROWS = 64
    }
}

fun packOffset(offset: IntOffset): Long = (offset.x.toLong() shl 32) or (offset.y.toLong() and 0xFFFFFFFFL)

fun unpackOffset(packed: Long): IntOffset = IntOffset((packed shr 32).toInt(), packed.toInt())
