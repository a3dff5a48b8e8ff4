/*
 * Saves a tile's new format. It reads the tile's row again, serialises the format to JSON and
 * writes the row back with a replacing insert, in scope.
 */
package io.karn.grid.domain

import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.model.GridItemFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Stores a tile's format (colour, alpha, icon pack) as JSON.
 */
class UpdateTileFormatUseCase(
    private val jsonSerializer: Json,
    val scope: CoroutineScope,
    private val gridItemRepository: GridItemRepository,
) {
    operator fun invoke(uuid: String, format: GridItemFormat): Job = scope.launch {
        // A uuid with no stored row is ignored, with no error.
        val item = gridItemRepository.get(uuid) ?: return@launch
        // Only the format field changes. The insert replaces the whole row, so every other column
        // comes from the copy just read.
        gridItemRepository.insert(item.copy(format = jsonSerializer.encodeToString(GridItemFormat.serializer(), format)))
    }
}
