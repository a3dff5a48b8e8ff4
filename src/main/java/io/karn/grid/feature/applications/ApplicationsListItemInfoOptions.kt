/*
 * Builds the option sheet shown for one installed app: the app's icon and label, then general
 * actions (pin to grid, open system app details, uninstall) and, when the app publishes any, a
 * list of its launcher shortcuts. Every click handler casts onItemAction to
 * CreateOnApplicationAction, so callers must pass that type. Each handler uses that object's
 * viewModel, context and coroutineScope, runs its own callback inside the scope, logs an analytics
 * event, and calls onDismiss last so the sheet closes only after the work is started.
 */
package io.karn.grid.feature.applications

import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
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
import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.feature.main.CreateOnApplicationAction
import io.karn.grid.repository.AppIcon
import io.karn.grid.repository.rememberIconForPackage
import io.karn.grid.ext.getShortcuts
import io.karn.grid.ext.uninstallApp
import io.karn.grid.helpers.analytics
import io.karn.grid.ui.launchInAppReviewPrompt
import kotlinx.coroutines.launch
import io.karn.grid.ui.layouts.OnApplicationAction

@Composable
fun ColumnScope.AppListItemInfoOptions(
    selectedItem: InstalledApplication?,
    onItemAction: OnApplicationAction,
    onDismiss: () -> Unit
) {
    // With no selected app the function returns before composing anything, so the sheet stays
    // empty.
    selectedItem ?: return
    val context = LocalContext.current
    val packageName = selectedItem.packageName
    val appIcon = rememberIconForPackage(packageName)
    // Only monochrome icons are tinted white so they stay visible on the primaryVariant background
    // chosen below; other icon kinds are drawn in their own colours.
    val colorFilter: ColorFilter? = remember(appIcon) {
        when (appIcon) {
            is AppIcon.Monochrome -> ColorFilter.tint(Color.White)
            else -> null
        }
    }
    // Shortcuts are looked up once per packageName and kept across recompositions, so switching to
    // another app triggers a fresh lookup but redrawing the same app does not.
    val shortcuts = remember(packageName) {
        getShortcuts(context, packageName)
    }
    Spacer(Modifier.height(32.dp))
    // The 52dp box paints the icon's background: an adaptive icon uses its own background colour,
    // or primaryVariant if it has none, a monochrome icon uses primaryVariant, and a missing or
    // other icon leaves it unspecified.
    Box(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .requiredSize(52.dp)
            .background(
                color = when (appIcon) {
                    null -> Color.Unspecified
                    is AppIcon.Adaptive -> appIcon.backgroundColor?.let { Color(it) }
                        ?: MaterialTheme.colors.primaryVariant
                    is AppIcon.Monochrome -> MaterialTheme.colors.primaryVariant
                    else -> Color.Unspecified
                }, shape = RoundedCornerShape(3.dp)
            ), contentAlignment = Alignment.TopStart
    ) {
        // When no icon is available the box is left empty, keeping the layout the same size either
        // way.
        when (appIcon) {
            null -> {
                // Do nothing
            }
            else -> {
                Image(
                    bitmap = appIcon.bitmap,
                    contentDescription = "",
                    colorFilter = colorFilter,
                    contentScale = appIcon.contentScale,
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .requiredSize(52.dp)
                )
            }
        }
    }
    Text(
        selectedItem.label,
        style = MaterialTheme.typography.subtitle1,
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .align(Alignment.CenterHorizontally),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
    Spacer(Modifier.height(32.dp))
    Subtitle("General")
    // Pin flow: compute the post-pin count, store the tile, notify, log, then update pinCount and
    // the first-pin and review-prompt state from that count.
    TextOption("Pin to Grid", onClick = {
        (onItemAction as CreateOnApplicationAction).apply {
            // Read before addApplicationUseCase stores the tile (on another thread), so the new
            // tile is counted once: this is the size the grid shows once the pin has been made.
            val count = viewModel.gridItems.value.size + 1
            viewModel.addApplicationUseCase(selectedItem)
            with(coroutineScope) { onPinItem() }

            analytics.logEvent(
                "action_pin_item",
                bundleOf("package_name" to packageName, "class_name" to selectedItem.className)
            )

            analytics.setUserProperty(
                "grid_items_count", viewModel.gridItems.value.size.toString()
            )

            // pinCount takes the computed count rather than a re-read of gridItems, so it does not
            // depend on when the store finishes.
            viewModel.pinCount.value = count

            // The firstItemPin flag is only ever set to true here, so "first_item_pinned" is
            // logged a single time per stored flag.
            if (!viewModel.firstItemPin.value && count > 0) {
                viewModel.firstItemPin.value = true
                analytics.logEvent("first_item_pinned", null)
            }

            // Ask for a review at every tenth pinned item from 20 on
            if (count >= 20 && count % 10 == 0) {
                // For example, counts 20, 30 and 40 trigger the prompt, while 10 (below 20) and 25
                // do not. runCatching swallows any failure, including a null activity, so the rest
                // of the pin flow still runs.
                coroutineScope.launch { runCatching { viewModel.launchInAppReviewPrompt(activity!!) } }
            }
            onDismiss()
        }
    })
    TextOption("Application information", onClick = {
        (onItemAction as CreateOnApplicationAction).apply {
            // Opens the system's app details screen for this package, addressed by a
            // "package:<name>" URI.
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("package:" + selectedItem.packageName)
            this.context.startActivity(intent)
            with(coroutineScope) { onItemInfo() }

            analytics.logEvent("action_item_info", null)

            onDismiss()
        }
    })
    TextOption("Uninstall", onClick = {
        (onItemAction as CreateOnApplicationAction).apply {
            // Uninstall goes through the context extension; the sheet closes right after the
            // request is sent, not after the app is removed.
            this.context.uninstallApp(packageName = selectedItem.packageName)
            with(coroutineScope) { onItemUninstall() }

            analytics.logEvent("action_item_uninstall", null)

            onDismiss()
        }
    })

    // The shortcuts heading and list are composed only when the app has at least one shortcut.
    if (shortcuts.isNotEmpty()) {
        Subtitle("Shortcuts")
        // Each shortcut row has two targets: the trailing pin icon adds it to the grid, and a
        // click on the row itself launches it.
        shortcuts.forEach { shortcut ->
            TextOption(shortcut.label, trailingContent = {
                val pinIcon = painterResource(R.drawable.ic_fluent_pin)
                val colorFilter = ColorFilter.tint(MaterialTheme.colors.onBackground)

                Image(
                    painter = pinIcon, contentDescription = null, colorFilter = colorFilter,
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(remember { MutableInteractionSource() }, ripple(
                            bounded = false,
                            radius = 25.dp,
                            color = MaterialTheme.colors.onBackground.copy(alpha = 0.1f)
                        )) {
                            (onItemAction as CreateOnApplicationAction).apply {
                                // A pinned shortcut is always stored as a 2x2 tile, keyed by its
                                // package name and shortcut id.
                                viewModel.addShortcutUseCase(
                                    IntSize(2, 2),
                                    shortcut.label, shortcut.packageName,
                                    shortcut.id
                                )
                                with(coroutineScope) { onPinShortcut() }

                                analytics.logEvent(
                                    "action_pin_shortcut",
                                    bundleOf(
                                        "package_name" to shortcut.packageName,
                                        "label" to shortcut.label
                                    )
                                )

                                // This reads gridItems straight after the request, the same way
                                // the app pin flow does.
                                analytics.setUserProperty(
                                    "grid_items_count",
                                    viewModel.gridItems.value.size.toString()
                                )

                                onDismiss()
                            }
                        }
                )
            }) {
                (onItemAction as CreateOnApplicationAction).apply {
                    // LauncherApps is fetched on each click; if the service is unavailable the
                    // launch is skipped.
                    val launcherApps = ContextCompat.getSystemService(this.context, LauncherApps::class.java)
                    // startShortcut needs API 25 (N_MR1) or later. On older devices nothing
                    // launches, but the callback, event and dismiss below still run.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && launcherApps != null) {
                        // The shortcut starts in the current user's profile, with no source bounds
                        // or start options.
                        launcherApps.startShortcut(
                            shortcut.packageName, shortcut.id, null, null,
                            Process.myUserHandle()
                        )
                    }
                    with(coroutineScope) { onStartShortcut() }

                    analytics.logEvent("action_start_shortcut", null)

                    onDismiss()
                }
            }
        }
    }

    // The final spacer reserves room for the navigation bar inset plus 16dp, so the last option is
    // not hidden behind the system bar.
    Spacer(Modifier.navigationBarsPadding().padding(bottom = 16.dp))
}
