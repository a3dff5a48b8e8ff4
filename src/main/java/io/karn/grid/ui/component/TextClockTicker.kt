package io.karn.grid.ui.component

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Calls `onTimeChanged()` and then waits until the next minute boundary
 * of [currentTime], for as long as the scope is active.
 */
suspend fun CoroutineScope.tickEveryMinute(
    onTimeChanged: () -> Unit,
    currentTime: MutableLongState,
) {
    while (isActive) {
        onTimeChanged()
        // currentTime is read after onTimeChanged(). At 125_000 ms this waits 55_000 ms, landing
        // on 180_000.
        delay(60_000L - (currentTime.longValue % 60_000L))
    }
}
