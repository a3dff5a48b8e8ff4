/*
 * Builds the bottom-sheet body that shows a tapped grid item and the actions it offers. It reads
 * the context and loads the app's shortcuts, draws a tile preview and a one-line label, then lists
 * general options and, if the app has any, a shortcut section. Every option handler casts
 * onItemAction to CreateOnGridItemInfoActionHandler to reach its context, view model or sheet
 * controls, so callers must pass that type or a tap will throw. Each handler logs an analytics
 * event where one is sent and calls onDismiss last, after its action has been started.
 */
package io.karn.grid.feature.home

import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import io.karn.grid.R
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.ext.getShortcuts
import io.karn.grid.feature.main.ActiveBottomSheetContent
import io.karn.grid.feature.main.CreateOnGridItemInfoActionHandler
import io.karn.grid.model.GridItem
import io.karn.grid.helpers.analytics

/**
 * Declared on ColumnScope so children can use align(Alignment.CenterHorizontally) to center the
 * preview and label inside the caller's Column.
 */
@Composable
fun ColumnScope.GridItemInfoOptions(
    selectedItem: GridItem,
    onItemAction: OnGridItemAction,
    onDismiss: () -> Unit
) {

    val context = LocalContext.current
    val defaultTileColor = MaterialTheme.colors.primaryVariant.toArgb()
    val themeColor = remember {
        mutableIntStateOf(selectedItem.format?.tileColor ?: defaultTileColor)
    }
    // Keyed on packageName, so the shortcut query runs again only when a different app is shown,
    // not on every recomposition.
    val shortcuts = remember(selectedItem.packageName) { context.getShortcuts(selectedItem.packageName) }

    Spacer(Modifier.height(32.dp))

    // The label text is forced to white whatever tile color the item uses.
    TilePreview(
        modifier = Modifier.align(Alignment.CenterHorizontally),
        selectedItem = selectedItem,
        textColor = Color.White
    )
    // Long app names are cut to one line with an ellipsis, so the sheet layout does not grow.
    Text(
        text = selectedItem.label,
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .align(Alignment.CenterHorizontally),
        style = MaterialTheme.typography.subtitle1,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )

    Spacer(Modifier.height(32.dp))


    Subtitle("General")
    // Opens the system app details screen for this package through the standard settings action
    // with a package: URI, started from the handler's context and not from LocalContext.
    TextOption(
        label = "Application information",
        onClick = {
            val handler = onItemAction as CreateOnGridItemInfoActionHandler
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("package:" + selectedItem.packageName)
            handler.context.startActivity(intent)
            analytics.logEvent("action_item_info", null)
            onDismiss()
        }
    )
    // Hands the same item to the tile options sheet through the handler before onDismiss runs.
    TextOption(
        label = "Customize Tile",
        onClick = {
            val handler = onItemAction as CreateOnGridItemInfoActionHandler
            handler.setActiveSheet(ActiveBottomSheetContent.TileOptions(selectedItem))
            analytics.logEvent("action_item_request_tile_overrides", null)
            onDismiss()
        }
    )
    // Picks an image to use as the app's icon.
    TextOption(
        label = "Custom icon",
        onClick = {
            val handler = onItemAction as CreateOnGridItemInfoActionHandler
            handler.onIconChangeRequest(selectedItem, selectedItem.packageName)
            onDismiss()
        }
    )

    // The whole Shortcuts heading and list are skipped when getShortcuts returns an empty list.
    if (shortcuts.isNotEmpty()) {
        Subtitle("Shortcuts")
        // Each row has two tap targets: the row itself launches the shortcut, and the trailing pin
        // icon adds it to the grid as a 2 by 2 tile instead. The pin press gets its own unbounded
        // ripple with a 25 dp radius, so it does not trigger the row's click. After pinning, the
        // grid_items_count user property is read from gridItems at that moment, so it may not yet
        // include the new tile if the use case adds it later.
        shortcuts.forEach { shortcut ->
            TextOption(
                label = shortcut.label,
                trailingContent = {
                    Image(
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(
                                indication = ripple(
                                    bounded = false,
                                    radius = 25.dp,
                                    color = MaterialTheme.colors.onBackground.copy(alpha = 0.1f)
                                ),
                                interactionSource = remember { MutableInteractionSource() },
                                onClick = {
                                    // Pin the shortcut to the grid as a 2x2 tile
                                    val viewModel = (onItemAction as CreateOnGridItemInfoActionHandler).viewModel
                                    viewModel.addShortcutUseCase(
                                        IntSize(2, 2),
                                        shortcut.label,
                                        shortcut.packageName,
                                        shortcut.id
                                    )
                                    val bundle = bundleOf(
                                        "package_name" to shortcut.packageName,
                                        "label" to shortcut.label
                                    )
                                    analytics.logEvent("action_pin_shortcut", bundle)
                                    analytics.setUserProperty(
                                        "grid_items_count",
                                        viewModel.gridItems.value.size.toString()
                                    )
                                    onDismiss()
                                }
                            ),
                        painter = painterResource(id = R.drawable.ic_fluent_pin),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.onBackground)
                    )
                },
                onClick = {
                    val handler = onItemAction as CreateOnGridItemInfoActionHandler
                    val launcherApps = ContextCompat.getSystemService(handler.context, LauncherApps::class.java)
                    // Launching pinned shortcuts requires API 25
                    if (Build.VERSION.SDK_INT >= 25 && launcherApps != null) {
                        // No source bounds and no start options are passed, and the shortcut is
                        // started for the current user's profile from Process.myUserHandle(). If
                        // the device is below API 25 or LauncherApps is unavailable, nothing is
                        // launched, but the analytics event is still logged and the sheet is still
                        // dismissed.
                        launcherApps.startShortcut(
                            shortcut.packageName,
                            shortcut.id,
                            null,
                            null,
                            Process.myUserHandle()
                        )
                    }
                    analytics.logEvent("action_start_shortcut", null)
                    onDismiss()
                }
            )
        }
    }

    // Pads the bottom by the navigation bar inset plus 16 dp, so the last option is not hidden
    // behind the system navigation bar.
    Spacer(Modifier.navigationBarsPadding().padding(bottom = 16.dp))

}
