package io.karn.grid.domain

import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.GridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds what adding a folder needs; nothing adds folders yet.
 */
class AddFolderUseCase(
    val scope: CoroutineScope,
    val gridStateFlow: StateFlow<GridState>,
    val gridItemRepository: GridItemRepository,
)
