package io.karn.grid.gridlayout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

/**
 * Represents a layout of cells in a grid structure.
 *
 * @property rows The number of rows in the grid.
 * @property columns The number of columns in the grid.
 * @property occupied The occupancy state of the grid cells.
 */
data class CellLayout(
    val rows: Int,
    val columns: Int,
    val occupied: GridOccupancy = GridOccupancy(columns, rows)
)

/**
 * Cleans up all marks in [CellLayout] without creating a new instance.
 */
fun CellLayout.clear() {
    // The occupancy array is indexed column first, as [x][y].
    repeat(occupied.rows) { y ->
        repeat(occupied.columns) { x ->
            occupied.occupancy[x][y] = false
        }
    }
}

/**
 * Checks if the specified cell region is vacant in the [CellLayout].
 *
 * @param itemLayout The top-left offset of the region to check.
 * @param size The size of the region to check.
 * @return `true` if the region is vacant, `false` otherwise.
 */
fun CellLayout.isVacantCell(
    itemLayout: IntOffset,
    size: IntSize
): Boolean = !occupied.isRegionOccupied(itemLayout.x, itemLayout.y, size.width, size.height)

/**
 * Finds the first vacant region of the specified size in the [CellLayout].
 *
 * @param size The size of the region to find.
 * @return The [IntOffset] of the first vacant region, or null if no such region exists.
 */
fun CellLayout.findVacantCell(
    size: IntSize
): IntOffset? {
    // If the size is larger than the grid, this range is empty and the function returns null. The
    // scan is row by row, so the topmost, then leftmost, vacant region wins.
    for (y in 0 until (occupied.rows - size.height + 1)) {
        for (x in 0 until (occupied.columns - size.width + 1)) {
            if (!occupied.isRegionOccupied(x, y, size.width, size.height)) {
                return IntOffset(x, y)
            }
        }
    }
    return null
}

/**
 * Finds the nearest region of the specified size in the [CellLayout].
 *
 * @param position The position to start searching from.
 * @param size The size of the region to find.
 * @param bounds The bounds within which to find the region.
 * @param occupyIfFound Whether only vacant regions are considered.
 * @return The [IntOffset] of the nearest available region, or null if no such region exists.
 */
fun CellLayout.findNearestArea(
    position: IntOffset,
    size: IntSize,
    bounds: IntRect,
    occupyIfFound: Boolean = false
): IntOffset? {
    // This is only an initial value. It is replaced by the first candidate, and if there are no
    // candidates the function returns null.
    val origin = IntOffset.Zero

    // When the requested spot is already free, the scan is skipped.
    if (occupyIfFound && this.isVacantCell(position, size)) {
        return position
    }

    val targetRect = Rect(
        offset = Offset(x = position.x.toFloat(), y = position.y.toFloat()),
        size = size.toSize()
    )

    val targetCenter = targetRect.center

    var nearestPosition = origin
    var currentPosition: IntOffset
    var minDistance = Float.MAX_VALUE
    var distance: Float

    // The bounds are exclusive at the bottom and right, and the region must fit entirely inside
    // them.
    for (y in bounds.top until bounds.bottom - size.height + 1) {
        for (x in bounds.left until bounds.right - size.width + 1) {
            currentPosition = IntOffset(x = x, y = y)

            // Without occupyIfFound, every position that fits is a candidate, even if it is
            // occupied.
            if (occupyIfFound) {
                if (!this.isVacantCell(currentPosition, size)) {
                    continue
                }
            }

            val currentRect = Rect(
                offset = Offset(currentPosition.x.toFloat(), currentPosition.y.toFloat()),
                size = size.toSize()
            )

            val currentCenter = currentRect.center

            // Both rectangles have the same size, so the distance between centers equals the
            // distance between top-left corners. For example, a target at (2,1) and a candidate at
            // (3,2) are about 1.41 apart.
            distance = kotlin.math.abs(
                kotlin.math.hypot(
                    (currentCenter.x - targetCenter.x).toDouble(),
                    (currentCenter.y - targetCenter.y).toDouble()
                ).toFloat()
            )

            // The strict comparison means that on a tie the earlier position in row-major order is
            // kept.
            if (distance < minDistance) {
                minDistance = distance
                nearestPosition = currentPosition
            }
        }
    }

    // minDistance stays at its initial value only when no candidate was examined.
    if (minDistance == Float.MAX_VALUE) return null

    return nearestPosition
}

/**
 * Finds the nearest region of the specified size in the [CellLayout]
 * while ignoring a specific item position if provided.
 *
 * @param position The position to start searching from.
 * @param size The size of the region to find.
 * @param bounds The bounds within which to find the region.
 * @param ignorePosition The item definition whose occupied position should be ignored.
 * @param occupyIfFound Whether only vacant regions are considered.
 * @return The [IntOffset] representing the nearest available region, or null if no such region exists.
 */
fun CellLayout.findNearestArea(
    position: IntOffset,
    size: IntSize,
    bounds: IntRect,
    ignorePosition: IntRect?,
    occupyIfFound: Boolean = false
): IntOffset? {
    if (ignorePosition == null) return this.findNearestArea(position, size, bounds, occupyIfFound)

    // The copy shares the occupancy, so the ignored region is marked again afterwards.
    val layout: CellLayout = this.copy()

    layout.mark(
        position = ignorePosition.topLeft,
        size = ignorePosition.size,
        occupy = false
    )

    return layout.findNearestArea(position, size, bounds, occupyIfFound).also {
        layout.mark(
            position = ignorePosition.topLeft,
            size = ignorePosition.size,
            occupy = true
        )
    }
}

/**
 * Checks if the specified region is within the bounds of the cell layout.
 *
 * @param itemLayout The top-left offset of the region to check.
 * @param size The size of the region to check.
 * @return `true` if the entire region is within the bounds of the cell layout, false otherwise.
 */
fun CellLayout.isWithinBounds(itemLayout: IntOffset, size: IntSize): Boolean {
    // A region that ends exactly on the edge is inside. For example, with 4 columns, x 3 and width
    // 1 gives 4, which is not less than 4.
    if (itemLayout.x < 0 || columns < itemLayout.x + size.width || itemLayout.y < 0 || rows < itemLayout.y + size.height) {
        return false
    }

    return true
}

/**
 * Marks a region in the grid as occupied or unoccupied.
 *
 * @param position The top left position of the region to mark.
 * @param size The size of the region.
 * @param occupy whether to mark it as occupied.
 *
 * @throws IllegalArgumentException if the region is out of the bounds of the grid.
 */
fun CellLayout.mark(
    position: IntOffset,
    size: IntSize,
    occupy: Boolean = true
) {
    // Only the far edges are checked. With 4 columns, x 3 and width 2 gives 5, which is more than
    // 4, so it throws.
    require((position.x + size.width) <= occupied.columns && (position.y + size.height) <= occupied.rows) { "Region is out of bounds" }

    repeat(size.width) { x ->
        repeat(size.height) { y ->
            occupied.occupancy[position.x + x][position.y + y] = occupy
        }
    }
}
