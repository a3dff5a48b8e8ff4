package io.karn.grid.domain

import io.karn.grid.data.model.GridItem
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.CellLayout
import io.karn.grid.gridlayout.GridState
import io.karn.grid.gridlayout.findVacantCell
import io.karn.grid.gridlayout.isVacantCell
import io.karn.grid.gridlayout.isWithinBounds
import io.karn.grid.gridlayout.mark
import kotlinx.coroutines.flow.first

/**
 * Re-places the stored tiles for a new column count: a tile that still fits where it is stays, and
 * the others move, in row order, to the first vacant cells.
 */
class UpdateTileColumnCountUseCase(
    private val gridItemRepository: GridItemRepository,
) {
    suspend operator fun invoke(previous: Int, current: Int) {
        if (previous == current) return
        val layout = CellLayout(rows = GridState.MAX_ROWS, columns = current)
        val items = gridItemRepository.items.first().filter { it.parent == null }
        val toMove = mutableListOf<GridItem>()
        items.forEach {
            if (layout.isWithinBounds(it.cell, it.cellSize) && layout.isVacantCell(it.cell, it.cellSize)) {
                layout.mark(it.cell, it.cellSize)
            } else {
                toMove += it
            }
        }
        val moved = toMove.mapNotNull {
            val cell = layout.findVacantCell(it.cellSize) ?: return@mapNotNull null
            layout.mark(cell, it.cellSize)
            it.copy(x = cell.x, y = cell.y)
        }
        gridItemRepository.insert(*moved.toTypedArray())
    }
}
