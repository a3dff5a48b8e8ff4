/*
 * Room access to grid_items: one live ordered query, a lookup by uuid, a replacing insert and two
 * deletes.
 */
package io.karn.grid.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.karn.grid.data.model.GridItem
import kotlinx.coroutines.flow.Flow

@Dao
interface GridItemDao {
    /**
     * Ordering by y, then x returns tiles row by row, left to right, and Room emits the list again
     * after each change to the table.
     */
    @Query("SELECT * FROM grid_items ORDER BY y, x")
    fun all(): Flow<List<GridItem>>

    @Query("SELECT * FROM grid_items WHERE uuid = :uuid")
    suspend fun get(uuid: String): GridItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg items: GridItem)

    @Query("DELETE FROM grid_items WHERE uuid = :uuid")
    suspend fun delete(uuid: String)

    /**
     * Clears the table, rows with a parent included.
     */
    @Query("DELETE FROM grid_items")
    suspend fun deleteAll()
}
