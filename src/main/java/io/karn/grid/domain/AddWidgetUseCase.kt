package io.karn.grid.domain

import android.net.Uri
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.karn.grid.data.model.GridItem
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.GridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Stores a bound app widget at the cell the caller found for it; the id travels in the uri's
 * widgetId.
 */
class AddWidgetUseCase(
    val scope: CoroutineScope,
    val gridStateFlow: StateFlow<GridState>,
    private val gridItemRepository: GridItemRepository,
) {
    suspend operator fun invoke(packageName: String, appWidgetId: Int, cell: IntOffset, size: IntSize) {
        val uuid = newUuid()
        gridStateFlow.value.claim(uuid, cell, size)
        val uri = Uri.Builder().scheme("widget").authority(packageName)
            .appendQueryParameter("widgetId", appWidgetId.toString()).build()
        gridItemRepository.insert(newGridItem(uuid, GridItem.TYPE_WIDGET, packageName, packageName, uri, cell, size))
    }
}
