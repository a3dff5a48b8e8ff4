package io.karn.grid.ui.component

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import io.karn.grid.ui.TimeChangeReceiver
import java.util.Locale

/**
 * Gives [content] the current time in epoch millis, and whether the app still uses the system's
 * default locale, again each minute and whenever the time, time zone, locale or 12/24-hour
 * format changes.
 */
@Composable
fun TextClock(content: @Composable (Long, Boolean) -> Unit) {
    val context = LocalContext.current
    val currentTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val isDefaultLocale = remember { mutableStateOf(true) }
    val onTimeChanged = remember {
        {
            currentTime.longValue = System.currentTimeMillis()
            isDefaultLocale.value = context.resources.configuration.locales[0] == Locale.getDefault()
        }
    }

    LaunchedEffect(Unit) { tickEveryMinute(onTimeChanged, currentTime) }

    DisposableEffect(context) {
        val receiver = TimeChangeReceiver(onTimeChanged)
        ContextCompat.registerReceiver(context, receiver, TimeChangeReceiver.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Formatting reads the 12/24-hour setting itself, so the observer only needs the refresh.
        val observer = FormatChangeObserver({}, context, onTimeChanged)
        context.contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24), true, observer)
        ClockDisposable(context, receiver, context.contentResolver, observer)
    }

    content(currentTime.longValue, isDefaultLocale.value)
}
