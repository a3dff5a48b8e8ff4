/*
 * Tests MainViewModel as the application provides it. The first test checks that it loads the
 * stored grid and rewrites the stored column count. The second checks that picking a wallpaper
 * stores it, writes a blurred copy and resets the mode and pan offset. The third checks how a
 * wallpaper provider's images are routed into the displayed state for one mode. Rules run in
 * order: factory reset, then the compose host activity, then the compose rule. Store writes are
 * confirmed by polling DataStore.
 */
package io.karn.grid.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.data.model.GridItem
import io.karn.grid.gridlayout.isVacantCell
import io.karn.grid.helpers.Wallpaper
import io.karn.grid.helpers.resolveWallpaperCollector
import io.karn.grid.manager.WallpaperManager
import io.karn.grid.model.WallpaperMode
import io.karn.grid.repository.SettingsDataStore
import io.karn.grid.testing.ComponentActivityRule
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.awaitStored
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val host = ComponentActivityRule()

    @get:Rule(order = 2)
    val compose = createComposeRule()

    /**
     * The application object also provides the grid repository and the view model.
     */
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * The key the column count is stored under, read back by the first test.
     */
    private val columnCount = intPreferencesKey("tile_column_count")

    @Test
    fun startsOnTheStoredGridAndWithoutSubscriptionFallsBackToSixColumns(): Unit = runBlocking {
        // The tile is stored before the view model is first reached, so the view model must load
        // it.
        app.gridItemRepository.insert(GridItem("tile", GridItem.TYPE_APP, "A", "com.example.a", "app://a", x = 2, y = 0, size = 1))
        // 4 columns are stored up front, to see whether the view model keeps or replaces them.
        SettingsDataStore(app).edit { it[columnCount] = 4 }

        val viewModel = app.mainViewModel

        withTimeout(10_000) {
            // The loop ends once any cell of the 2×2 region at (2,0) is taken, meaning the stored
            // tile has been placed on the grid.
            while (viewModel.gridStateFlow.value.cellLayout.isVacantCell(IntOffset(2, 0), IntSize(2, 2))) delay(20)
            // The stored 4 is then overwritten with 6.
            awaitStored(app, columnCount, 6)
        }
        assertEquals(6, viewModel.tileColumnCount.value)
    }

    @Test
    fun aPickedWallpaperIsStoredShownAndUnpanned(): Unit = runBlocking {
        val image = Uri.parse("content://media/external/images/media/7")
        // A 40×30 PNG is encoded in memory and served as the content at the image's URI.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(image, png.toByteArray().inputStream())
        val viewModel = app.mainViewModel
        // A non-default mode and offset are set first, so their reset by setWallpaper is visible.
        viewModel.wallpaperMode.value = WallpaperMode.BLURRED
        viewModel.wallpaperOffset.value = IntOffset(3, 4)

        // The assertions after this read the state at once, without waiting.
        viewModel.setWallpaper(image.toString())

        assertEquals(WallpaperMode.ORIGINAL, viewModel.wallpaperMode.value)
        assertEquals(IntOffset.Zero, viewModel.wallpaperOffset.value)
        assertNotNull(viewModel.wallpaperManager.wallpaper.value)
        // Both the picked image and a blurred copy are written to the files directory.
        assertTrue(File(app.filesDir, "wallpaper.png").exists() && File(app.filesDir, "wallpaper_blurred.png").exists())
        // The mode is stored by name.
        awaitStored(app, stringPreferencesKey("wallpaper_mode"), "ORIGINAL")
    }

    @Test
    fun theOriginalAndBlurredModeShowsTheWallpaperAndItsBlurOnTheTiles() {
        // Each bitmap is one solid color, so a single pixel shows which bitmap ended up where.
        val sharp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val blurred = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The provider holds a loaded image with both the sharp and the blurred bitmap.
        val provider = object : WallpaperManager.Provider {
            override val wallpaper = MutableStateFlow(WallpaperManager.Image(true, sharp, blurred))
        }
        // The shown wallpaper starts empty, which the wait below relies on.
        val shown = mutableStateOf(Wallpaper(false, null, null))

        compose.setContent {
            // The collector is given the BoxWithConstraints scope and runs once inside a
            // LaunchedEffect.
            BoxWithConstraints { LaunchedEffect(Unit) { resolveWallpaperCollector(provider, this@BoxWithConstraints, shown, WallpaperMode.ORIGINAL_AND_BLURRED) } }
        }
        // Waits until the collector has filled in the wallpaper.
        compose.waitUntil(10_000) { shown.value.wallpaper != null }

        // In this mode the sharp red bitmap becomes the wallpaper and the blue one the blurred
        // wallpaper.
        assertEquals(Color.RED, shown.value.wallpaper!!.asAndroidBitmap().getPixel(0, 0))
        assertEquals(Color.BLUE, shown.value.blurredWallpaper!!.asAndroidBitmap().getPixel(0, 0))
    }
}
