/*
 * Implements GridItemRepository by forwarding each call to GridItemDao. The one-shot calls move
 * onto the injected dispatcher with withContext.
 */
package io.karn.grid.repository

import io.karn.grid.data.GridItemDao
import io.karn.grid.data.model.GridItem
import io.karn.grid.data.repositories.GridItemRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Room-backed items; every database call runs on [dispatcher].
 */
class GridItemRepositoryImpl(
    private val dao: GridItemDao,
    private val dispatcher: CoroutineDispatcher,
) : GridItemRepository {
    /**
     * flowOn runs the DAO flow's upstream work on the dispatcher, while collectors stay in their
     * own context.
     */
    override val items: Flow<List<GridItem>> = dao.all().flowOn(dispatcher)

    override suspend fun get(uuid: String): GridItem? = withContext(dispatcher) { dao.get(uuid) }

    override suspend fun insert(vararg items: GridItem) = withContext(dispatcher) { dao.insert(*items) }

    override suspend fun delete(uuid: String) = withContext(dispatcher) { dao.delete(uuid) }

    override suspend fun deleteAll() = withContext(dispatcher) { dao.deleteAll() }
}
