package io.karn.grid.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The stored form of a grid tile, also what a backup's layout.json holds. [type] is one of the
 * TYPE_ names, [x] and [y] its top-left cell, [size] the GridItemSize stable id and [format] the
 * tile's GridItemFormat as JSON.
 */
@Serializable
@Entity(tableName = "grid_items")
data class GridItem(
    @PrimaryKey val uuid: String,
    val type: String,
    val label: String,
    val packageName: String,
    val uri: String,
    val x: Int,
    val y: Int,
    val size: Int,
    val parent: String? = null,
    val format: String? = null,
) {
    companion object {
        const val TYPE_APP = "app"
        const val TYPE_FOLDER = "folder"
        const val TYPE_SHORTCUT = "shortcut"
        const val TYPE_WIDGET = "widget"
    }
}
