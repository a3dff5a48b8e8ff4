package io.karn.grid.domain

import android.net.Uri
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.karn.grid.data.model.GridItem
import io.karn.grid.gridlayout.GridState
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
 * Claims the first free area of [size] for a new item, so a second add before the grid reloads
 * doesn't land on it; with none free the grid has reached its pinned item maximum.
 */
internal fun GridState.claimCellFor(uuid: String, size: IntSize): IntOffset =
    claimVacantCell(uuid, size) ?: throw IllegalStateException("reached pinned item maximum")

internal fun newUuid(): String = UUID.randomUUID().toString()

internal fun newGridItem(uuid: String, type: String, label: String, packageName: String, uri: Uri, cell: IntOffset, size: IntSize) =
    GridItem(
        uuid = uuid,
        type = type,
        label = label,
        packageName = packageName,
        uri = uri.toString(),
        x = cell.x,
        y = cell.y,
        size = GridItemSize.of(size).stableId,
    )
