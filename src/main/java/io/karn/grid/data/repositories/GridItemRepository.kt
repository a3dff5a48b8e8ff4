package io.karn.grid.data.repositories

import io.karn.grid.data.model.GridItem
import kotlinx.coroutines.flow.Flow

interface GridItemRepository {
    /** Every stored item, row by row, emitted again on each change. */
    val items: Flow<List<GridItem>>

    suspend fun get(uuid: String): GridItem?

    /** Adds the items, replacing any stored under the same uuid. */
    suspend fun insert(vararg items: GridItem)

    suspend fun delete(uuid: String)

    suspend fun deleteAll()
}
