/*
 * Ends a clock's system listening when its effect is disposed, by unregistering the time-change
 * receiver from the context and the format observer from the content resolver.
 */
package io.karn.grid.ui.component

import android.content.ContentResolver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import io.karn.grid.ui.TimeChangeReceiver

class ClockDisposable(
    private val context: Context,
    private val intentReceiver: TimeChangeReceiver,
    private val contentResolver: ContentResolver,
    private val formatChangeObserver: FormatChangeObserver,
) : DisposableEffectResult {

    override fun dispose() {
        context.unregisterReceiver(intentReceiver)
        contentResolver.unregisterContentObserver(formatChangeObserver)
    }
}
