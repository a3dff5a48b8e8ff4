package io.karn.grid.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A launchable activity of an installed app; [id] is its flattened component name.
 */
@Entity(tableName = "installed_applications")
data class InstalledApplication(
    @PrimaryKey val id: String,
    val label: String,
    val packageName: String,
    val className: String,
    val isSystemApp: Boolean,
    val isHidden: Boolean,
)
