package io.karn.grid.domain

import io.karn.grid.data.repositories.GridItemRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Takes a tile off the grid; the grid frees its cells when it reloads.
 */
class RemoveApplicationUseCase(
    val scope: CoroutineScope,
    private val gridItemRepository: GridItemRepository,
) {
    operator fun invoke(uuid: String): Job = scope.launch { gridItemRepository.delete(uuid) }
}
