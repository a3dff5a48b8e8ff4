package io.karn.grid.domain

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.GridState
import io.karn.grid.gridlayout.findNearestArea
import io.karn.grid.gridlayout.mark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Moves a tile to the free area nearest the cell it was dropped on (its own cells count as free);
 * with no free area it stays. [mutex] keeps one move at a time.
 */
class MoveApplicationUseCase(
    val scope: CoroutineScope,
    val gridStateFlow: StateFlow<GridState>,
    private val gridItemRepository: GridItemRepository,
    private val mutex: Mutex,
) {
    operator fun invoke(uuid: String, target: IntOffset): Job = scope.launch {
        mutex.withLock {
            val item = gridItemRepository.get(uuid) ?: return@withLock
            val layout = gridStateFlow.value.cellLayout
            val bounds = IntRect(0, 0, layout.columns, layout.rows)
            val cell = layout.findNearestArea(target, item.cellSize, bounds, IntRect(item.cell, item.cellSize), occupyIfFound = true)
            if (cell == null || cell == item.cell) return@withLock
            layout.mark(item.cell, item.cellSize, occupy = false)
            layout.mark(cell, item.cellSize)
            gridItemRepository.insert(item.copy(x = cell.x, y = cell.y))
        }
    }
}
