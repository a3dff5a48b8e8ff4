/*
 * Room access to installed_applications: two live lists sorted by label without regard to case, a
 * one-off unsorted read, a replacing insert and deletion by id.
 */
package io.karn.grid.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.karn.grid.data.model.InstalledApplication
import kotlinx.coroutines.flow.Flow

@Dao
interface InstalledApplicationDao {
    @Query("SELECT * FROM installed_applications ORDER BY label COLLATE NOCASE")
    fun all(): Flow<List<InstalledApplication>>

    /**
     * isHidden is stored as an INTEGER, so 0 selects the apps that are not hidden.
     */
    @Query("SELECT * FROM installed_applications WHERE isHidden = 0 ORDER BY label COLLATE NOCASE")
    fun allVisible(): Flow<List<InstalledApplication>>

    /**
     * A single read with no ORDER BY, so the row order is not defined.
     */
    @Query("SELECT * FROM installed_applications")
    suspend fun snapshot(): List<InstalledApplication>

    /** Blocking: call it off the main thread. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg applications: InstalledApplication)

    /**
     * With an empty ids list the IN clause matches no rows, so nothing is deleted.
     */
    @Query("DELETE FROM installed_applications WHERE id IN (:ids)")
    suspend fun delete(ids: List<String>)
}
