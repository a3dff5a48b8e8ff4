/*
 * Unit tests for CellLayout's occupancy grid, run without Android, on a 4×4 grid where an offset
 * is (column, row). findVacantCell returns the first free region in row order, or null.
 * findNearestArea picks the free spot closest to a requested one within the bounds. It can treat
 * an item's own cells as free and leaves them marked afterwards. mark, clear and the bounds checks
 * are exercised along the way.
 */
package io.karn.grid.gridlayout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CellLayoutTest {
    /**
     * The bounds cover the whole 4×4 grid and are passed to every findNearestArea call.
     */
    private val bounds = IntRect(0, 0, 4, 4)

    @Test
    fun findVacantCellScansRowByRowAndGivesUpWhenNothingFits() {
        val layout = CellLayout(rows = 4, columns = 4)
        layout.mark(IntOffset(0, 0), IntSize(2, 2))

        // With the 2×2 block at (0,0) taken, the first free 2×2 in row order starts at column 2 of
        // row 0.
        assertEquals(IntOffset(2, 0), layout.findVacantCell(IntSize(2, 2)))
        // A region 4 wide cannot fit beside the block in rows 0–1, so it starts at row 2.
        assertEquals(IntOffset(0, 2), layout.findVacantCell(IntSize(4, 2)))
        // A width of 5 exceeds the 4 columns, so no position exists.
        assertNull(layout.findVacantCell(IntSize(5, 1)))

        layout.mark(IntOffset(0, 2), IntSize(4, 2))
        layout.mark(IntOffset(2, 0), IntSize(2, 2))
        // Together the three marks cover all 16 cells, so even a 1×1 region has no place.
        assertNull(layout.findVacantCell(IntSize(1, 1)))

        layout.clear()
        // clear() frees every cell, so the full 4×4 region fits at the origin.
        assertEquals(IntOffset(0, 0), layout.findVacantCell(IntSize(4, 4)))
    }

    @Test
    fun nearestAreaKeepsAFreeSpotAndOtherwiseTakesTheClosestFreeOne() {
        val layout = CellLayout(rows = 4, columns = 4)
        layout.mark(IntOffset(1, 1), IntSize(2, 2))

        // (0,0) is free, so the requested spot is returned unchanged.
        assertEquals(IntOffset(0, 0), layout.findNearestArea(IntOffset(0, 0), IntSize(1, 1), bounds, occupyIfFound = true))
        // (1,1) is taken: (1,0) and (0,1) are equally close, and the first in row order wins.
        assertEquals(IntOffset(1, 0), layout.findNearestArea(IntOffset(1, 1), IntSize(1, 1), bounds, occupyIfFound = true))
        // Row 0 is still entirely free, so the earlier lookups did not mark what they found. A
        // region 4 wide and 1 high therefore fits at (0,0).
        assertEquals(IntOffset(0, 0), layout.findNearestArea(IntOffset(1, 1), IntSize(4, 1), bounds, occupyIfFound = true))
        // Without occupyIfFound an occupied spot is a candidate too.
        assertEquals(IntOffset(1, 1), layout.findNearestArea(IntOffset(1, 1), IntSize(2, 2), bounds))
        // A region larger than any free area has no candidate.
        assertNull(layout.findNearestArea(IntOffset(0, 0), IntSize(3, 3), bounds, occupyIfFound = true))
    }

    @Test
    fun nearestAreaCanIgnoreTheItemsOwnCellsAndMarksThemAgain() {
        val layout = CellLayout(rows = 4, columns = 4)
        layout.mark(IntOffset(0, 0), IntSize(2, 2))

        // The ignored rect is the item's own 2×2 at the origin. Moving it one column right
        // overlaps those cells, but they count as free.
        val found = layout.findNearestArea(IntOffset(1, 0), IntSize(2, 2), bounds, IntRect(IntOffset(0, 0), IntSize(2, 2)), occupyIfFound = true)

        // The requested spot (1,0) is accepted as is.
        assertEquals(IntOffset(1, 0), found)
        // The ignored cells are occupied again after the call.
        assertTrue(layout.occupied.isRegionOccupied(0, 0, 2, 2))
        // A 2-wide region at column 3 would run past the last column, so it is not vacant.
        assertFalse(layout.isVacantCell(IntOffset(3, 3), IntSize(2, 1)))
        // Marking past the grid's edge throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { layout.mark(IntOffset(3, 0), IntSize(2, 1)) }
    }
}
