/*
 * Pins an app shortcut to the grid. A free area of the given size is reserved at once, the package
 * and shortcut id are encoded into a shortcut-scheme uri, and the row is inserted in scope.
 */
package io.karn.grid.domain

import android.net.Uri
import androidx.compose.ui.unit.IntSize
import io.karn.grid.data.model.GridItem
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.GridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Pins an app's shortcut at the first vacant cell; the id travels in the uri's shortcutId.
 */
class AddShortcutUseCase(
    val scope: CoroutineScope,
    val gridStateFlow: StateFlow<GridState>,
    private val gridItemRepository: GridItemRepository,
) {
    operator fun invoke(size: IntSize, label: String, packageName: String, shortcutId: String): Job {
        val uuid = newUuid()
        // Throws IllegalStateException, before anything is launched, when no area of this size is
        // free.
        val cell = gridStateFlow.value.claimCellFor(uuid, size)
        val uri = Uri.Builder().scheme("shortcut").authority(packageName)
            .appendQueryParameter("shortcutId", shortcutId).build()
        val item = newGridItem(uuid, GridItem.TYPE_SHORTCUT, label, packageName, uri, cell, size)
        return scope.launch { gridItemRepository.insert(item) }
    }
}
