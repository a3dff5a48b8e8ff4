/*
 * Gives PinShortcutActivity the intent the system sends when another app asks the launcher to pin
 * a shortcut. It then checks the stored tile, the request's acceptance and the activity started
 * next. The pin request wraps a stub binder whose accept call sets a flag. The stored tile is
 * found by polling the grid item repository until it appears.
 */
package io.karn.grid.feature.shortcuts

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Bundle
import io.karn.grid.data.model.GridItem
import io.karn.grid.feature.main.MainActivity
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinShortcutActivityTest {
    @get:Rule
    val freshFactory = FreshViewModelFactoryRule()

    @Test
    fun aPinRequestStoresTheShortcutAcceptsItAndOpensTheHomeScreen() {
        // ShortcutInfo.Builder takes the shortcut's package from its context, so this wrapper
        // makes the shortcut belong to "com.example.mail".
        val mail = object : ContextWrapper(app) {
            override fun getPackageName() = "com.example.mail"
        }
        val shortcut = ShortcutInfo.Builder(mail, "compose").setShortLabel("Compose").build()
        var accepted = false
        // The stub supplies the shortcut, reports the request as valid and records that accept was
        // called.
        val request = LauncherApps.PinItemRequest(object : IPinItemRequest.Default() {
            override fun getShortcutInfo() = shortcut
            override fun isValid() = true
            override fun accept(options: Bundle?): Boolean = true.also { accepted = true }
        }, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)

        // setup() runs the activity through its lifecycle, so it has handled the pin intent before
        // the test reads the store.
        val activity = Robolectric.buildActivity(
            PinShortcutActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request),
        ).setup().get()

        val tile = runBlocking {
            withTimeout(10_000) {
                var items = app.gridItemRepository.items.first()
                // The tile is stored asynchronously, so the items are re-read every 20 ms within
                // the 10 s timeout. single() then requires exactly one tile.
                while (items.isEmpty()) { delay(20); items = app.gridItemRepository.items.first() }
                items.single()
            }
        }
        assertEquals(listOf(GridItem.TYPE_SHORTCUT, "Compose", "com.example.mail"), listOf(tile.type, tile.label, tile.packageName))
        // The tile's launch URI carries the shortcut's id.
        assertTrue(tile.uri.contains("shortcutId=compose"))
        assertTrue(accepted)
        // After accepting, the activity starts MainActivity and finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
