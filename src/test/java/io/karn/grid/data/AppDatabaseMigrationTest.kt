/*
 * Writes a database by hand with plain SQLite in the version 1 schema, marks it as version 1, and
 * then opens it through Room with the 1→2 and 2→3 migrations. The check is that both rows come
 * back intact, and that fields with no column in version 1 read back as their defaults.
 */
package io.karn.grid.data

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.data.model.InstalledApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseMigrationTest {
    @Test
    fun versionOneRowsSurviveTheMigrationsToVersionThree() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Uses the same name as the Room database built below, so Room opens this very file.
        context.openOrCreateDatabase("AppDatabase", 0, null).use {
            it.execSQL("CREATE TABLE installed_applications (id TEXT NOT NULL, label TEXT NOT NULL, packageName TEXT NOT NULL, className TEXT NOT NULL, isSystemApp INTEGER NOT NULL, PRIMARY KEY(id))")
            it.execSQL("CREATE TABLE grid_items (uuid TEXT NOT NULL, type TEXT NOT NULL, label TEXT NOT NULL, packageName TEXT NOT NULL, uri TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, size INTEGER NOT NULL, parent TEXT, PRIMARY KEY(uuid))")
            // isSystemApp is stored as the integer 1, which must read back as true.
            it.execSQL("INSERT INTO installed_applications VALUES (?, ?, ?, ?, ?)", arrayOf("a/.Main", "A", "a", ".Main", 1))
            it.execSQL("INSERT INTO grid_items VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", arrayOf("u1", "app", "A", "a", "app://a", 2, 0, 1, null))
            // Setting the user version to 1 makes Room run both migrations instead of creating a
            // fresh schema.
            it.version = 1
        }

        val db = Room.databaseBuilder(context, AppDatabase::class.java, "AppDatabase")
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()

        // Version 1 has no isHidden column, so after migration the row must come back with
        // isHidden false.
        assertEquals(listOf(InstalledApplication("a/.Main", "A", "a", ".Main", isSystemApp = true, isHidden = false)), db.applicationDao().snapshot())
        val item = db.gridItemDao().get("u1")!!
        assertEquals(2 to 0, item.x to item.y)
        // There is no format column in version 1 either, so the migrated item must have a null
        // format.
        assertNull(item.format)
        db.close()
    }
}
