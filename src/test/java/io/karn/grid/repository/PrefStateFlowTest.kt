/*
 * Checks that assigning a PrefStateFlow's value persists it. One instance is assigned 4, the test
 * waits until the store holds 4, and a second instance on a new SettingsDataStore must then emit 4
 * instead of its default of 6.
 */
package io.karn.grid.repository

import android.app.Application
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.testing.awaitStored
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrefStateFlowTest {
    @Test
    fun anAssignmentIsReadBackThroughANewStore(): Unit = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Both flows are given this one IO scope.
        val scope = CoroutineScope(Dispatchers.IO)

        // The default is 6 and the assigned value is 4, so reading back 4 can only come from the
        // store.
        PrefStateFlow(SettingsDataStore(context), "tile_column_count", 6, scope).value = 4
        awaitStored(context, intPreferencesKey("tile_column_count"), 4)

        val reopened = PrefStateFlow(SettingsDataStore(context), "tile_column_count", 6, scope)
        // first waits for an emission of 4, skipping any earlier value, within 5 s.
        withTimeout(5_000) { reopened.first { it == 4 } }
    }
}
