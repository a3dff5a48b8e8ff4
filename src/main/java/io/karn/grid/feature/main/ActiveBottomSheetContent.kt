/*
 * Lists, as a closed set of cases, each sheet the home screen can open over the grid; elsewhere a
 * null value means that no sheet is open. The fixed sheets are singleton objects. The options
 * sheets carry the grid item or installed app they act on, and the permission sheet carries its
 * permission name and its allow and reject callbacks.
 */
package io.karn.grid.feature.main

import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.model.GridItem

/**
 * The sheet the home screen shows over the grid.
 */
sealed class ActiveBottomSheetContent {
    data object Settings : ActiveBottomSheetContent()
    data object Wallpaper : ActiveBottomSheetContent()
    data object Widget : ActiveBottomSheetContent()
    data object Feedback : ActiveBottomSheetContent()
    data object ProSubscription : ActiveBottomSheetContent()
    data object HiddenApps : ActiveBottomSheetContent()
    data object TileOverrides : ActiveBottomSheetContent()
    data class TileOptions(val item: GridItem) : ActiveBottomSheetContent()
    data class GridItemOptions(val item: GridItem) : ActiveBottomSheetContent()
    data class AppListOptions(val item: InstalledApplication) : ActiveBottomSheetContent()

    /** Explains the "notifications" or "contacts" permission before it is asked for. */
    data class RequestPermission(
        val permission: String,
        val onAllow: () -> Unit,
        val onReject: () -> Unit,
    ) : ActiveBottomSheetContent()
}
