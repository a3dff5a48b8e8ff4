package io.karn.grid.domain

import android.net.Uri
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.karn.grid.data.model.GridItem
import io.karn.grid.gridlayout.GridState
import io.karn.grid.gridlayout.findVacantCell
import io.karn.grid.gridlayout.mark
import io.karn.grid.model.GridItemKt
import io.karn.grid.model.GridItemSize
import java.util.UUID

/** The stored item's top-left cell. */
internal val GridItem.cell: IntOffset
    get() = IntOffset(x, y)

/** The stored item's size in cells. */
internal val GridItem.cellSize: IntSize
    get() = GridItemKt.convertFromStableId(size).toIntSize()

/**
 * Takes the first free area of [size] and marks it, so a second add before the grid reloads
 * doesn't land on it; with none free the grid has reached its pinned item maximum.
 */
internal fun GridState.claimVacantCell(size: IntSize): IntOffset {
    val cell = cellLayout.findVacantCell(size) ?: throw IllegalStateException("reached pinned item maximum")
    cellLayout.mark(cell, size)
    return cell
}

internal fun newGridItem(type: String, label: String, packageName: String, uri: Uri, cell: IntOffset, size: IntSize) =
    GridItem(
        uuid = UUID.randomUUID().toString(),
        type = type,
        label = label,
        packageName = packageName,
        uri = uri.toString(),
        x = cell.x,
        y = cell.y,
        size = GridItemSize.of(size).stableId,
    )
