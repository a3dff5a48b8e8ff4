package io.karn.grid.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import io.karn.grid.data.model.GridItem
import io.karn.grid.data.model.InstalledApplication

@Database(entities = [InstalledApplication::class, GridItem::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun applicationDao(): InstalledApplicationDao

    abstract fun gridItemDao(): GridItemDao
}

/** Version 2 lets the user hide an app from the list. */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE installed_applications ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0")
    }
}

/** Version 3 gives each tile its own format (colour, alpha, icon pack) as JSON. */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE grid_items ADD COLUMN format TEXT")
    }
}
