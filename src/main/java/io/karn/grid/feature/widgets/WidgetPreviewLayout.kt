/*
 * Shows every installed app widget provider in a scrolling column under a "Widgets" sheet title,
 * sorted by label. A tap on a row builds a LauncherCallback from the host activity, the widget
 * host, that provider and onBackClick, and invokes it.
 */
package io.karn.grid.feature.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import android.appwidget.AppWidgetManager
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.feature.main.LocalMainActivity
import io.karn.grid.feature.pro.LauncherCallback
import io.karn.grid.feature.settings.SheetTitle
import io.karn.grid.repository.LauncherAppWidgetHost

/**
 * The installed widget providers; picking one binds a new widget to it (asking for the permission
 * when needed) and places it on the grid.
 */
@Composable
fun WidgetPreviewLayout(
    onBackClick: () -> Unit,
    appWidgetHost: LauncherAppWidgetHost,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val activity = LocalMainActivity.current
    // The remember has no keys, so the list is read and sorted once while this screen stays in
    // composition. A widget installed while the sheet is open shows up only after the screen
    // leaves composition and enters it again.
    val providers = remember { AppWidgetManager.getInstance(context).installedProviders.sortedBy { it.loadLabel(context.packageManager) } }

    // verticalScroll lets a long provider list scroll inside the sheet instead of being cut off.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        SheetTitle("Widgets", onBackClick)
        providers.forEach { provider ->
            TextOption(label = provider.loadLabel(context.packageManager), onClick = {
                LauncherCallback(activity, appWidgetHost, provider, onBackClick, 6).invoke()
            })
        }
    }
}
