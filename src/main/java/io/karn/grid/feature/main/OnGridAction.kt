package io.karn.grid.feature.main

import android.app.Activity
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * What the home screen does for its sheets.
 */
interface OnGridAction {
    fun onShowBottomSheet(content: ActiveBottomSheetContent)

    /** Turns the notification badges on the tiles on, and asks for what they need again. */
    fun onEnableNotificationBadges()

    /** Drops the wallpaper drawn now, so the one just saved is read afresh. */
    fun onResetWallpaperInfo()
}

/** The home screen's OnGridAction, for sheets that open other sheets. */
val LocalOnGridAction = staticCompositionLocalOf<OnGridAction?> { null }

/** The activity the launcher runs in. */
val LocalActivity = staticCompositionLocalOf<Activity?> { null }

val LocalMainActivity = staticCompositionLocalOf<MainActivity?> { null }
