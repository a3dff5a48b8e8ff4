/*
 * Exercises the grid use cases against an in-memory Room database and a shared GridState flow. It
 * covers pinning into vacant cells, claims that outlast a refill, moves to the nearest free area,
 * deletion, format updates and column-count changes. The grid's view is read back through
 * MaterializeGridUseCase. Items are created through pin, which waits for the add job and then
 * reads the stored row back by its label.
 */
package io.karn.grid.domain

import android.app.Application
import android.content.Intent
import androidx.compose.ui.unit.IntOffset
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.data.AppDatabase
import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.gridlayout.GridState
import io.karn.grid.gridlayout.packOffset
import io.karn.grid.gridlayout.unpackOffset
import androidx.compose.ui.unit.IntSize
import io.karn.grid.model.GridItemFormat
import io.karn.grid.repository.GridItemRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GridUseCasesTest {
    /**
     * In memory, so each test class instance starts with an empty table; the database is closed in
     * close.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val repository = GridItemRepositoryImpl(db.gridItemDao(), Dispatchers.IO)
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * The use cases receive this flow rather than a snapshot of it, so a test can swap in another
     * grid size before pinning.
     */
    private val gridState = MutableStateFlow(GridState(columns = 4, rows = 4))
    private val addApplication = AddApplicationUseCase(scope, gridState, repository)

    private fun app(name: String) = InstalledApplication("com.example.$name/.Main", name, "com.example.$name", ".Main", false, false)

    /**
     * single fails the test if no stored item, or more than one, has the label.
     */
    private fun pin(name: String) = runBlocking { addApplication(app(name)).join(); repository.items.first().single { it.label == name } }

    @After
    fun close() = db.close()

    @Test
    fun pinningTakesTheFirstVacantCellUntilTheGridIsFull() {
        gridState.value = GridState(columns = 4, rows = 2)

        val first = pin("one")
        val second = pin("two")

        assertEquals(0 to 0, first.x to first.y)
        // The second tile starts at column 2, which fits each pin taking a 2x2 area. In a 4x2 grid
        // two such tiles fill every cell, so the third pin has nowhere to go.
        assertEquals(2 to 0, second.x to second.y)
        assertEquals("com.example.one/.Main", Intent.parseUri(first.uri, 0).component?.flattenToShortString())
        // The exception comes from the invocation itself, not from the job it would return.
        assertThrows(IllegalStateException::class.java) { addApplication(app("three")) }
    }

    @Test
    fun aClaimedCellSurvivesARefillFromTheStoredItemsUntilItsItemArrives() {
        val state = gridState.value
        // On the empty 4x4 grid this claim takes the origin, and no item backs it yet.
        val first = state.claimVacantCell("new", IntSize(2, 2))
        // The grid reloads the stored items (none yet) while the new item is still being written.
        state.clear()
        // The claim for "new" outlasts clear, so the next 2x2 area found is (2, 0) rather than the
        // origin.
        assertEquals(IntOffset(2, 0), state.claimVacantCell("next", IntSize(2, 2)))

        state.clear()
        // Inserting items under the claimed keys settles those claims. The clear that follows then
        // removes both items, which leaves the origin free for "third".
        state.insert(GridState.Item("new", packOffset(first!!), IntSize(2, 2)))
        state.insert(GridState.Item("next", packOffset(IntOffset(2, 0)), IntSize(2, 2)))
        state.clear()
        assertEquals(IntOffset(0, 0), state.claimVacantCell("third", IntSize(2, 2)))
    }

    @Test
    fun movingLandsOnTheNearestFreeAreaAndRemovingDeletes() = runBlocking {
        val moving = pin("one")
        pin("two")

        // One sits at (0,0) and two at (2,0), covering columns 2–3 in rows 0–1. The requested
        // (2,1) overlaps two, so the nearest free 2x2 area is (2,2).
        MoveApplicationUseCase(scope, gridState, repository, Mutex())(moving.uuid, IntOffset(2, 1)).join()
        assertEquals(2 to 2, repository.get(moving.uuid)!!.let { it.x to it.y })

        RemoveApplicationUseCase(scope, repository)(moving.uuid).join()
        assertNull(repository.get(moving.uuid))
    }

    @Test
    fun aFormatUpdateIsReadBackByTheGrid() = runBlocking {
        val item = pin("one")
        // A colour with alpha 40. The whole format object is compared when it is read back.
        val format = GridItemFormat(tileColor = 0xFF00AA00.toInt(), tileColorAlpha = 40)

        UpdateTileFormatUseCase(Json, scope, repository)(item.uuid, format).join()
        val grid = MaterializeGridUseCase(Json, repository, scope, MutableStateFlow(4))

        // Waits for the first non-empty emission, so an empty list seen before the stored item
        // loads is skipped.
        assertEquals(format, grid.visibleItems.first { it.isNotEmpty() }.single().format)
        assertEquals(true, grid.hasLoaded.value)
    }

    @Test
    fun fewerColumnsRePlaceTheTilesThatNoLongerFit() = runBlocking {
        // Six columns hold three 2x2 tiles in row 0: left at column 0, middle at 2 and right at 4.
        gridState.value = GridState(columns = 6, rows = 4)
        val left = pin("left")
        pin("middle")
        val right = pin("right")

        // With four columns, right would span columns 4 and 5, so it moves to the next free area
        // at (0,2). Left stays at the origin.
        UpdateTileColumnCountUseCase(repository)(previous = 6, current = 4)

        assertEquals(0 to 0, repository.get(left.uuid)!!.let { it.x to it.y })
        assertEquals(0 to 2, repository.get(right.uuid)!!.let { it.x to it.y })
        // Waits until all three tiles are visible, then checks the packed offset of the one that
        // moved.
        val visible = MaterializeGridUseCase(Json, repository, scope, MutableStateFlow(4)).visibleItems.first { it.size == 3 }
        assertEquals(IntOffset(0, 2), unpackOffset(visible.single { it.uuid == right.uuid }.offset))
    }
}
