package io.karn.grid.gridlayout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Which cells of a [columns]-wide grid the tiles take. Offsets are IntOffsets packed into a Long
 * (x in the high 32 bits, y in the low ones), the form the model's GridItem keeps.
 *
 * A cell claimed for an item that is still on its way to the database stays taken when the grid
 * is cleared and refilled from the stored items, until the item itself is inserted.
 */
class GridState(val columns: Int, val rows: Int = MAX_ROWS) {
    val cellLayout = CellLayout(rows = rows, columns = columns)

    private val claimed = LinkedHashMap<String, Item>()

    @Synchronized
    fun clear() {
        cellLayout.clear()
        claimed.values.forEach(::mark)
    }

    /** Marks the item's cells; an item reaching outside the grid takes none. */
    @Synchronized
    fun insert(item: Item) {
        claimed.remove(item.uuid)
        mark(item)
    }

    /** Takes [cell] for the item [uuid] until the item is inserted. */
    @Synchronized
    fun claim(uuid: String, cell: IntOffset, size: IntSize) {
        val item = Item(uuid, packOffset(cell), size)
        claimed[uuid] = item
        mark(item)
    }

    /** Takes the first free area of [size] for the item [uuid]; null when there is none. */
    @Synchronized
    fun claimVacantCell(uuid: String, size: IntSize): IntOffset? =
        cellLayout.findVacantCell(size)?.also { claim(uuid, it, size) }

    private fun mark(item: Item) {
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
