/*
 * Shows the active bottom-sheet page inside one inset-padded, rounded Surface, choosing the layout
 * by matching the subtype of ActiveBottomSheetContent. Pages close themselves by passing null to
 * setActiveBottomSheet, and some Settings entries switch to another page through
 * gridActionHandler.onShowBottomSheet. Most full-page layouts share the one MainViewModel, while
 * the three item-option pages are wrapped in a vertically scrolling Column and get their item from
 * the content object. Permission requests and wallpaper picking come in as plain callbacks, so
 * this composable never launches them itself.
 */
package io.karn.grid.feature.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.karn.grid.feature.applications.AppListItemInfoOptions
import io.karn.grid.feature.home.CustomizeTile
import io.karn.grid.feature.home.GridItemInfoOptions
import io.karn.grid.feature.home.OnGridItemAction
import io.karn.grid.feature.personalization.PersonalizationLayout
import io.karn.grid.feature.personalization.TileOverridesListLayout
import io.karn.grid.feature.pro.ProSubscriptionLayout
import io.karn.grid.feature.settings.FeedbackLayout
import io.karn.grid.feature.settings.HiddenAppsLayout
import io.karn.grid.feature.settings.RequestPermissionLayout
import io.karn.grid.feature.settings.SettingsLayout
import io.karn.grid.feature.widgets.WidgetPreviewLayout
import io.karn.grid.repository.LauncherAppWidgetHost
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.layouts.OnApplicationAction
import io.karn.grid.ext.thenIf

/**
 * The opt-in is required because WindowInsets.isImeVisible, read below to size the Surface,
 * belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MainBottomSheetContent(
    content: ActiveBottomSheetContent?,
    setActiveBottomSheet: (ActiveBottomSheetContent?) -> Unit,
    viewModel: MainViewModel,
    requestWallpaper: () -> Unit,
    requestNotificationListenerPermission: () -> Unit,
    requestContactsPermission: () -> Unit,
    appWidgetHost: LauncherAppWidgetHost,
    onGridItemInfoActionHandler: OnGridItemAction,
    onItemActionHandler: OnApplicationAction,
    gridActionHandler: OnGridAction,
) {
    // A null content means no sheet is open, so the function returns before emitting anything and
    // the Surface is never composed.
    if (content == null) return
    // Status-bar, navigation-bar and IME padding are chained so the sheet stays clear of system
    // bars and moves up above the soft keyboard while it is shown.
    val modifier =
        Modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    // While the keyboard is visible the Surface also fills the maximum height, so text fields are
    // not squeezed between the keyboard and the top inset; it is inset 7dp on each side.
    Surface(
        modifier = modifier
            .thenIf(WindowInsets.isImeVisible) { Modifier.fillMaxHeight() }
            .padding(horizontal = 7.dp),
        shape = RoundedCornerShape(3.dp),
        color = MaterialTheme.colors.background,
        content = {
            when (content) {
                is ActiveBottomSheetContent.Settings -> {
                    // Keying remember on setActiveBottomSheet keeps the same close lambda across
                    // recompositions and only builds a new one when a different setter is passed
                    // in.
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    // Wallpaper, Widgets and Try Pro replace the current page through
                    // gridActionHandler instead of closing the sheet.
                    SettingsLayout(
                        viewModel = viewModel,
                        onWallpaperClick = {
                            gridActionHandler.onShowBottomSheet(ActiveBottomSheetContent.Wallpaper)
                        },
                        onWidgetsClick = {
                            gridActionHandler.onShowBottomSheet(ActiveBottomSheetContent.Widget)
                        },
                        onTryProClick = {
                            gridActionHandler.onShowBottomSheet(ActiveBottomSheetContent.ProSubscription)
                        },
                        enableNotificationBadges = {
                            gridActionHandler.onEnableNotificationBadges()
                            requestNotificationListenerPermission()
                            requestContactsPermission()
                            setActiveBottomSheet(null)
                        },
                        onBackClick = onBackClick
                    )
                }

                is ActiveBottomSheetContent.Wallpaper -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    // Picking a specific wallpaper is delegated straight to requestWallpaper, and
                    // saving a new wallpaper only resets the stored wallpaper info; neither action
                    // closes this page.
                    PersonalizationLayout(
                        modifier = Modifier.fillMaxWidth(),
                        viewModel = viewModel,
                        onSpecificPickerClick = requestWallpaper,
                        onNewWallpaperSavedAction = { gridActionHandler.onResetWallpaperInfo() },
                        onBackClick = onBackClick
                    )
                }

                is ActiveBottomSheetContent.Widget -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    // The widget preview gets the launcher's appWidgetHost and an empty Modifier,
                    // so its width is left to the layout itself.
                    WidgetPreviewLayout(
                        onBackClick = onBackClick,
                        appWidgetHost = appWidgetHost,
                        modifier = Modifier,
                    )
                }

                is ActiveBottomSheetContent.Feedback -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    // Feedback, Pro, Hidden Apps and Tile Overrides pages need only the shared
                    // viewModel and a close callback.
                    FeedbackLayout(viewModel = viewModel, onBackClick = onBackClick)
                }

                is ActiveBottomSheetContent.ProSubscription -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    ProSubscriptionLayout(viewModel = viewModel, onBackClick = onBackClick)
                }

                is ActiveBottomSheetContent.HiddenApps -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    HiddenAppsLayout(viewModel = viewModel, onBackClick = onBackClick)
                }

                is ActiveBottomSheetContent.TileOverrides -> {
                    val onBackClick = remember(setActiveBottomSheet) {
                        { setActiveBottomSheet(null) }
                    }
                    TileOverridesListLayout(viewModel = viewModel, onBackClick = onBackClick)
                }

                is ActiveBottomSheetContent.TileOptions -> {
                    // Item-option pages may be taller than the sheet, so they scroll vertically;
                    // rememberScrollState keeps the position only while this branch stays composed
                    // and resets it when another page is shown.
                    Column(
                        modifier = Modifier.verticalScroll(
                            state = rememberScrollState()
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val onBackClick = remember(setActiveBottomSheet) {
                            { setActiveBottomSheet(null) }
                        }
                        // content.item is available through the smart cast from the is check; tile
                        // customization reports its actions through the same
                        // onGridItemInfoActionHandler as the grid item options page.
                        CustomizeTile(
                            content.item,
                            onItemAction = onGridItemInfoActionHandler,
                            onDismiss = onBackClick
                        )
                    }
                }

                is ActiveBottomSheetContent.GridItemOptions -> {
                    // Built the same way as the tile options page, but with a spacer added at the
                    // bottom.
                    Column(
                        modifier = Modifier.verticalScroll(
                            state = rememberScrollState()
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val onBackClick = remember(setActiveBottomSheet) {
                            { setActiveBottomSheet(null) }
                        }
                        GridItemInfoOptions(
                            content.item,
                            onItemAction = onGridItemInfoActionHandler,
                            onDismiss = onBackClick
                        )
                        // The 16dp spacer leaves room below the last option at the bottom of the
                        // scroll.
                        Spacer(modifier = Modifier.size(16.dp))
                    }
                }

                is ActiveBottomSheetContent.AppListOptions -> {
                    Column(
                        modifier = Modifier.verticalScroll(
                            state = rememberScrollState()
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val onBackClick = remember(setActiveBottomSheet) {
                            { setActiveBottomSheet(null) }
                        }
                        // App-list items send their actions to onItemActionHandler rather than the
                        // grid item handler, while dismissal still closes the sheet.
                        AppListItemInfoOptions(
                            content.item,
                            onItemAction = onItemActionHandler,
                            onDismiss = onBackClick
                        )
                        // Gives the same 16dp bottom gap as the grid item options page.
                        Spacer(modifier = Modifier.size(16.dp))
                    }
                }

                is ActiveBottomSheetContent.RequestPermission -> {
                    // No close callback is built here: allow and reject run the callbacks carried
                    // by the content object itself, so whether the sheet closes depends on what
                    // those callbacks do.
                    RequestPermissionLayout(
                        permission = content.permission,
                        onAllow = content.onAllow,
                        onReject = content.onReject,
                    )
                }

                else -> {

                }
            }
        }
    )
}
