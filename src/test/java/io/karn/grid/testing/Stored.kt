package io.karn.grid.testing

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import io.karn.grid.repository.SettingsDataStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/**
 * Waits until the settings store holds [expected] under [key], reading it afresh each time (a
 * long-lived collector of DataStore's data can miss a write that races its first read).
 */
suspend fun <T> awaitStored(context: Context, key: Preferences.Key<T>, expected: T) {
    withTimeout(10_000) {
        // DataStore can fail a read that meets the file's first write, so a failed read is retried.
        while (runCatching { SettingsDataStore(context).data.first()[key] }.getOrNull() != expected) delay(20)
    }
}
