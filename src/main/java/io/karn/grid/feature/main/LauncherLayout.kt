/*
 * Builds the launcher's main screen: the wallpaper drawn full-screen, a horizontal pager of up to
 * three pages, and a single bottom sheet slot on top. All sheet state lives in one remembered
 * activeSheet value. The grid handlers, the app list, the launcher action buttons and the dismiss
 * callbacks all write that value, and MainBottomSheetContent renders it. When no sheet is open, a
 * pending permission onboarding is shown instead. The tile being edited and the inline backup
 * panel are further state that closes together with the sheet on back. The home page also records
 * itself into a graphics layer, and that recording is handed on when the subscription sheet opens.
 */
package io.karn.grid.feature.main

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Process
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.SimpleButton
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.feature.assistant.AssistantLayout
import io.karn.grid.feature.assistant.SearchBar
import io.karn.grid.feature.home.GridItemLayout
import io.karn.grid.feature.home.cell.AppLayout
import io.karn.grid.feature.home.cell.ShortcutLayout
import io.karn.grid.feature.pro.LauncherCallback
import io.karn.grid.gridlayout.GridLayout
import io.karn.grid.gridlayout.rememberGridLayoutState
import io.karn.grid.gridlayout.unpackOffset
import io.karn.grid.helpers.Wallpaper
import io.karn.grid.helpers.resolveWallpaperCollector
import io.karn.grid.model.GridItem
import io.karn.grid.repository.LauncherAppWidgetHost
import io.karn.grid.repository.contracts.ConfigureCustomIcon
import io.karn.grid.repository.rememberIconForPackage
import io.karn.grid.service.AppNotificationListenerService
import io.karn.grid.service.ContactsState
import io.karn.grid.service.NotificationsState
import io.karn.grid.ui.MainApplication
import io.karn.grid.ui.MainViewModel
import io.karn.grid.ui.MainViewModelWallpaperManager
import io.karn.grid.ui.exportBackup
import io.karn.grid.ui.importBackup
import io.karn.grid.ui.layouts.GridItemActionHandler
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * These are the page kinds only; their order on screen comes from the pages list built in
 * LauncherLayout, not from this declaration.
 */
private enum class LauncherPage { ASSISTANT, HOME, APPS }

/**
 * The launcher's screen over the wallpaper: the assistant (when it is on), the home grid with the
 * launcher's actions, and the list of apps, side by side; the active sheet sits at the bottom.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LauncherLayout(
    mainViewModel: MainViewModel,
    appWidgetHost: LauncherAppWidgetHost,
    iconPickerLauncher: ActivityResultLauncher<Any?>,
    onPickWallpaper: () -> Unit,
    grantNotificationListenerAccess: () -> Unit,
    grantContactsPermission: () -> Unit,
) {
    val context = LocalContext.current
    // A MainActivity must be provided through LocalMainActivity; without one, the !! throws on the
    // first composition.
    val activity = LocalMainActivity.current!!
    val scope = rememberCoroutineScope()
    // This is the single source of truth for the open sheet; null means none is open.
    val activeSheet = remember { mutableStateOf<ActiveBottomSheetContent?>(null) }
    // Holds the uuid of the tile whose options are open, so that tile is drawn in its editing
    // state.
    val editingItem = remember { mutableStateOf<String?>(null) }
    var showBackup by remember { mutableStateOf(false) }
    // Bumping this counter restarts the wallpaper effect keyed on it, which resolves the wallpaper
    // again.
    var wallpaperKey by remember { mutableIntStateOf(0) }

    val enableAssistant by mainViewModel.enableAssistant.collectAsState()
    val remoteConfig by mainViewModel.remoteConfig.state.collectAsState()
    // A state, so the handlers remembered below find the pages as they are when they run.
    val pages by rememberUpdatedState(listOfNotNull(
        LauncherPage.ASSISTANT.takeIf { enableAssistant && remoteConfig.enableAiAssistant },
        LauncherPage.HOME,
        LauncherPage.APPS,
    ))
    // The initial page is computed only once. With the assistant off, pages is [HOME, APPS] and
    // HOME is at index 0; with it on, HOME is at index 1. The page count lambda reads the current
    // list, so the pager grows or shrinks when the assistant is toggled.
    val pagerState = rememberPagerState(initialPage = pages.indexOf(LauncherPage.HOME)) { pages.size }
    // The HOME index is looked up when the lambda runs, not when it is created, so it stays right
    // after the assistant page is added or removed.
    val scrollToHomeScreen: suspend () -> Unit = { pagerState.animateScrollToPage(pages.indexOf(LauncherPage.HOME)) }

    // This is remembered without keys, so it is built once. It still works across recompositions
    // because it only writes state holders: activeSheet, the view model's flows and the
    // wallpaperKey delegate.
    val gridAction = remember {
        object : OnGridAction {
            override fun onShowBottomSheet(content: ActiveBottomSheetContent) {
                activeSheet.value = content
            }

            /**
             * Setting both onboarding flags lets the onboarding selection below show the
             * permission sheets for whichever of the two permissions is still missing.
             */
            override fun onEnableNotificationBadges() {
                mainViewModel.showLiveNotificationsOnTiles.value = true
                mainViewModel.showNotificationsOnboarding.value = true
                mainViewModel.showContactsOnboarding.value = true
            }

            override fun onResetWallpaperInfo() {
                wallpaperKey++
            }
        }
    }
    // The icon request ignores its second argument and launches the icon picker for the item's
    // package.
    val gridItemInfoHandler = remember {
        CreateOnGridItemInfoActionHandler(context, mainViewModel, { activeSheet.value = it }) { item, _ ->
            iconPickerLauncher.launch(ConfigureCustomIcon.Request(item.packageName))
        }
    }
    val applicationActionHandler = remember {
        CreateOnApplicationAction(mainViewModel, scope, { scrollToHomeScreen() }, activity, context)
    }

    val hasNotificationsPermission by mainViewModel.hasNotificationsPermission.collectAsState()
    val hasContactsPermission by mainViewModel.hasContactsPermission.collectAsState()
    val showNotificationsOnboarding by mainViewModel.showNotificationsOnboarding.collectAsState()
    val showContactsOnboarding by mainViewModel.showContactsOnboarding.collectAsState()
    // Notifications take priority over contacts. Contacts onboarding appears only once the
    // notifications flag is cleared or that permission is granted. Rejecting clears the flag, so
    // the next composition moves on to the next case or to null.
    val onboarding = when {
        showNotificationsOnboarding && !hasNotificationsPermission -> ActiveBottomSheetContent.RequestPermission(
            "notifications",
            onAllow = { LauncherCallback("notifications", grantNotificationListenerAccess, grantContactsPermission, { _: Any? -> mainViewModel.showNotificationsOnboarding.value = false }, 5).invoke() },
            onReject = { mainViewModel.showNotificationsOnboarding.value = false },
        )

        showContactsOnboarding && !hasContactsPermission -> ActiveBottomSheetContent.RequestPermission(
            "contacts",
            onAllow = { LauncherCallback("contacts", grantNotificationListenerAccess, grantContactsPermission, { _: Any? -> mainViewModel.showContactsOnboarding.value = false }, 5).invoke() },
            onReject = { mainViewModel.showContactsOnboarding.value = false },
        )

        else -> null
    }

    // The handler is enabled only while a sheet, an editing tile or the backup panel is showing;
    // otherwise back is left to the activity. One press closes all three at once.
    BackHandler(enabled = activeSheet.value != null || editingItem.value != null || showBackup) {
        activeSheet.value = null
        editingItem.value = null
        showBackup = false
    }
    // However the sheet is closed, whether by back, by dismiss or by a handler setting null, the
    // tile's editing state is cleared with it.
    LaunchedEffect(activeSheet.value) {
        if (activeSheet.value == null) editingItem.value = null
    }

    // The home page as last drawn, for the referral share.
    val homeScreen = rememberGraphicsLayer()
    // When the subscription sheet opens, the layer holding the home page's last recording is
    // passed on. If the home page has never been drawn, the layer has nothing recorded in it.
    LaunchedEffect(activeSheet.value) {
        if (activeSheet.value == ActiveBottomSheetContent.ProSubscription) {
            MainViewModelWallpaperManager(mainViewModel).onWallpaperCaptured(homeScreen)
        }
    }

    CompositionLocalProvider(LocalOnGridAction provides gridAction) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val wallpaper = remember { mutableStateOf(Wallpaper(false, null, null)) }
            val wallpaperMode by mainViewModel.wallpaperMode.collectAsState()
            val wallpaperOffset by mainViewModel.wallpaperOffset.collectAsState()
            // The wallpaper is resolved again when the mode changes, when the screen constraints
            // change (for example on rotation) and when wallpaperKey is bumped.
            LaunchedEffect(wallpaperMode, constraints, wallpaperKey) {
                resolveWallpaperCollector(mainViewModel.wallpaperManager, this@BoxWithConstraints, wallpaper, wallpaperMode)
            }
            // No image is drawn until a bitmap has been resolved. The offset is read inside the
            // offset lambda.
            wallpaper.value.wallpaper?.let {
                Image(
                    bitmap = it,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .offset { wallpaperOffset },
                )
            }
            // When prism is null, Modifier.prism leaves the tiles unchanged. This happens either
            // when there is no blurred wallpaper or when the wallpaper does not support it.
            val prism = wallpaper.value.blurredWallpaper.takeIf { wallpaper.value.supportsPrism }

            // Keyed by page, so the page shown stays shown when the assistant page comes or goes.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize(), key = { pages[it] }) { page ->
                when (pages[page]) {
                    LauncherPage.ASSISTANT -> {
                        val assistantState by mainViewModel.assistantState.collectAsState()
                        val notifications by AppNotificationListenerService.currentNotifications.collectAsState()
                        // New notifications ask for a new summary.
                        LaunchedEffect(notifications) { mainViewModel.assistantUseCase.requestSync.trySend(Unit) }
                        AssistantLayout(Modifier, assistantState) {
                            // send may suspend, so it runs in the remembered scope rather than in
                            // the click callback directly.
                            scope.launch { mainViewModel.assistantUseCase.requestSync.send(Unit) }
                        }
                    }

                    // The recording modifier sits ahead of verticalScroll and the insets, so the
                    // layer gets what the page draws after scrolling and padding.
                    LauncherPage.HOME -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .drawWithContent {
                                drawContent()
                                // drawContent runs twice: once to the screen and once into
                                // homeScreen, so the page stays visible while being captured.
                                homeScreen.record { this@drawWithContent.drawContent() }
                            }
                            .verticalScroll(rememberScrollState())
                            .statusBarsPadding()
                            .navigationBarsPadding(),
                    ) {
                        // The sheet and editing states are passed as holders, so the tile handlers
                        // can open options and clear editing directly.
                        HomeGrid(mainViewModel, appWidgetHost, activeSheet, editingItem, prism, grantNotificationListenerAccess, grantContactsPermission)
                        Spacer(modifier = Modifier.size(16.dp))
                        LauncherActionsList(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // The APPS index is looked up at click time, because it shifts by
                                // one when the assistant page is present.
                                LauncherAction("Apps") { scope.launch { pagerState.animateScrollToPage(pages.indexOf(LauncherPage.APPS)) } }
                                LauncherAction("Settings") { activeSheet.value = ActiveBottomSheetContent.Settings }
                                LauncherAction("Wallpaper") { activeSheet.value = ActiveBottomSheetContent.Wallpaper }
                                LauncherAction("Widgets") { activeSheet.value = ActiveBottomSheetContent.Widget }
                                // The backup panel is inline below the actions, not a sheet. It
                                // closes through its own dismiss or through back.
                                LauncherAction("Backup") { showBackup = true }
                            }
                        }
                        if (showBackup) {
                            Spacer(modifier = Modifier.size(16.dp))
                            BackupAndRestoreLayout(
                                export = { mainViewModel.exportBackup(activity) },
                                import = { mainViewModel.importBackup(activity) },
                                onDismiss = { showBackup = false },
                            )
                        }
                    }

                    // A long press in the list opens options for the installed app. A tap is
                    // handled inside ApplicationList itself.
                    LauncherPage.APPS -> ApplicationList(mainViewModel) { activeSheet.value = ActiveBottomSheetContent.AppListOptions(it) }
                }
            }

            Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                // The open sheet is captured at composition, so the dismiss callback below can
                // tell whether the sheet has changed since.
                val openSheet = activeSheet.value
                MainBottomSheetContent(
                    content = openSheet ?: onboarding,
                    // A sheet's dismiss closes that sheet only, not one it has just opened in its place.
                    setActiveBottomSheet = { if (it != null || activeSheet.value == openSheet) activeSheet.value = it },
                    viewModel = mainViewModel,
                    requestWallpaper = onPickWallpaper,
                    requestNotificationListenerPermission = grantNotificationListenerAccess,
                    requestContactsPermission = grantContactsPermission,
                    appWidgetHost = appWidgetHost,
                    onGridItemInfoActionHandler = gridItemInfoHandler,
                    onItemActionHandler = applicationActionHandler,
                    gridActionHandler = gridAction,
                )
            }
        }
    }
}

/**
 * This is a labelled button for the home page's action row.
 */
@Composable
private fun LauncherAction(label: String, onClick: () -> Unit) {
    SimpleButton(onClick = onClick) {
        Paragraph(text = label, modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp))
    }
}

/**
 * The pinned tiles on the column grid. A tap opens the tile's app or shortcut, a long press its
 * options, and a drag (unless the grid is locked) moves it to the nearest free cells.
 */
@Composable
private fun HomeGrid(
    mainViewModel: MainViewModel,
    appWidgetHost: LauncherAppWidgetHost,
    activeSheet: androidx.compose.runtime.MutableState<ActiveBottomSheetContent?>,
    editingItem: androidx.compose.runtime.MutableState<String?>,
    prism: ImageBitmap?,
    grantNotificationListenerAccess: () -> Unit,
    grantContactsPermission: () -> Unit,
) {
    val context = LocalContext.current
    val gridItems by mainViewModel.gridItems.collectAsState()
    val columns by mainViewModel.tileColumnCount.collectAsState()
    val showLabels by mainViewModel.showLabels.collectAsState()
    val gridLayoutState = rememberGridLayoutState()

    val hasNotificationsPermission by mainViewModel.hasNotificationsPermission.collectAsState()
    val showLiveNotifications by mainViewModel.showLiveNotificationsOnTiles.collectAsState()
    val showNotificationsOnboarding by mainViewModel.showNotificationsOnboarding.collectAsState()
    val notifications by AppNotificationListenerService.currentNotifications.collectAsState()
    val notificationsState = NotificationsState(
        hasNotificationsPermission,
        showNotificationsOnboarding,
        hasNotificationsPermission,
        showLiveNotifications,
        notifications,
        { mainViewModel.showNotificationsOnboarding.value = false },
        grantNotificationListenerAccess,
    )
    val hasContactsPermission by mainViewModel.hasContactsPermission.collectAsState()
    val showContactsOnboarding by mainViewModel.showContactsOnboarding.collectAsState()
    val showContacts by mainViewModel.showContactsOnTiles.collectAsState()
    val contactsRepository = (context.applicationContext as MainApplication).contactsRepository
    val contacts by remember(hasContactsPermission) { contactsRepository.contacts }.collectAsState(emptyList())
    val contactsState = ContactsState(
        hasContactsPermission,
        showContactsOnboarding,
        showContacts,
        contacts,
        { mainViewModel.showContactsOnboarding.value = false },
        grantContactsPermission,
    )

    // The drag state lives in the grid layout state, which the tiles read back through the
    // providers given to GridItemLayout.
    val inputScope = gridLayoutState.inputScope
    // This handler is built once. It reads isGridLocked and the drag state at event time, so
    // changes apply without rebuilding it.
    val tileActions = remember {
        object : GridItemActionHandler {
            override fun onClick(item: GridItem) {
                // Errors such as an unparsable URI, a missing activity or a refused shortcut are
                // logged, and the tap does nothing. If the LauncherApps service is unavailable,
                // the shortcut call is skipped.
                try {
                    when (item) {
                        is GridItem.App -> context.startActivity(Intent.parseUri(item.uri.toString(), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        is GridItem.Shortcut -> ContextCompat.getSystemService(context, LauncherApps::class.java)
                            ?.startShortcut(item.packageName, item.shortcutId, null, null, Process.myUserHandle())

                        else -> Unit
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Unable to open ${item.label}")
                }
            }

            override fun onLongClick(item: GridItem) {
                editingItem.value = item.uuid
                activeSheet.value = ActiveBottomSheetContent.GridItemOptions(item)
            }

            /**
             * While the grid is locked, the return comes before draggedKey is set, so the matching
             * onDragEnd finds no match and moves nothing.
             */
            override fun onDrag(item: GridItem, dragAmount: Offset) {
                if (mainViewModel.isGridLocked.value) return
                inputScope.draggedKey.value = item.uuid
                inputScope.dragOffset += dragAmount
            }

            /**
             * The delta is rounded to whole cells. For example, with a cell size of 100 px, a drag
             * of (230, -40) rounds to (2, 0), so a tile at (1, 3) targets (3, 3). Resolving a
             * taken target is left to moveApplicationUseCase.
             */
            override fun onDragEnd(item: GridItem) {
                if (inputScope.draggedKey.value != item.uuid) return
                val cellSize = gridLayoutState.cellSize.floatValue
                val from = unpackOffset(item.offset)
                val target = IntOffset(
                    from.x + (inputScope.dragOffset.x / cellSize).roundToInt(),
                    from.y + (inputScope.dragOffset.y / cellSize).roundToInt(),
                )
                // Drag state is cleared before the move, so the tile stops following the finger
                // offset while the new position is being stored.
                inputScope.draggedKey.value = null
                inputScope.dragOffset = Offset.Zero
                mainViewModel.moveApplicationUseCase(item.uuid, target)
            }

            /**
             * Removing a tile also closes its options sheet and clears editing, since the item
             * they referred to is gone.
             */
            override fun onRemove(item: GridItem) {
                mainViewModel.removeApplicationUseCase(item.uuid)
                editingItem.value = null
                activeSheet.value = null
            }
        }
    }

    GridLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 7.dp),
        state = gridLayoutState,
        columns = columns,
    ) {
        // Each element is cast to GridItem. Its uuid is used as the stable key, and its packed
        // offset and size give the cell position and span.
        items(
            items = gridItems,
            key = { (it as GridItem).uuid },
            offset = { unpackOffset((it as GridItem).offset) },
            size = { (it as GridItem).size.toIntSize() },
        ) { _, element ->
            val item = element as GridItem
            // The drag offset is given as a lambda, so the tile reads the current value each time
            // it calls the provider instead of one value fixed at composition.
            GridItemLayout(
                modifier = Modifier
                    .padding(2.dp)
                    .prism(prism),
                tileColorProvider = { null },
                dragOffsetProvider = { inputScope.dragOffset.round() },
                item = item,
                draggedItem = inputScope.draggedKey,
                scale = 1f,
                actionHandler = tileActions,
                isEditing = editingItem.value == item.uuid,
            ) { textColor ->
                when (item) {
                    is GridItem.App -> AppLayout(item, textColor, notificationsState, contactsState, showLabels)
                    is GridItem.Shortcut -> ShortcutLayout(item, textColor, showLabels)
                    is GridItem.Widget -> HostedWidget(appWidgetHost, item)
                    else -> Unit
                }
            }
        }
    }
}

/** Draws the part of [image] that lies under this element, so the wallpaper shows through. */
private fun Modifier.prism(image: ImageBitmap?): Modifier {
    // With no image, the modifier is returned unchanged, so there is no layout callback and no
    // extra drawing.
    if (image == null) return this
    var position = IntOffset.Zero
    // The element's root position is stored on each layout pass. It is a plain variable, so
    // updating it does not trigger recomposition.
    return onGloballyPositioned { position = it.positionInRoot().round() }
        .drawBehind {
            // The region of the image starting at the element's root position is copied, at the
            // element's size, to the element's top-left corner. For example, a 100×100 tile at
            // (20, 300) draws the image's pixels from (20, 300) to (120, 400) behind itself.
            drawImage(image, srcOffset = position, srcSize = IntSize(size.width.toInt(), size.height.toInt()), dstSize = IntSize(size.width.toInt(), size.height.toInt()))
        }
}

@Composable
private fun HostedWidget(appWidgetHost: LauncherAppWidgetHost, item: GridItem.Widget) {
    // The factory runs only when the view is created, and it builds the widget's view from its id
    // and its provider info.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            appWidgetHost.createView(context, item.widgetId, AppWidgetManager.getInstance(context).getAppWidgetInfo(item.widgetId))
        },
    )
}

/**
 * The visible apps, filtered by the search text and grouped by first letter when grouping is on.
 * A tap opens the app and a long press its options.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ApplicationList(mainViewModel: MainViewModel, onOptions: (InstalledApplication) -> Unit) {
    // The search query is local to this list and starts empty each time the list enters
    // composition.
    val context = LocalContext.current
    val applications by mainViewModel.allVisibleApplications.collectAsState()
    val showGrouping by mainViewModel.showGrouping.collectAsState()
    val listState = rememberLazyListState()
    val active = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    var query by remember { mutableStateOf("") }
    // The query is trimmed before matching, and an empty query matches every label. For example, "
    // ma " matches both "Maps" and "Gmail".
    val filtered = applications.filter { it.label.contains(query.trim(), ignoreCase = true) }
    // groupBy keeps the order of each letter's first appearance in the list. Labels are grouped
    // case-insensitively, so "maps" and "Mail" both fall under 'M', and an empty label falls under
    // ' '. With grouping off, a single null key yields one group with no header.
    val groups = if (showGrouping) filtered.groupBy { it.label.firstOrNull()?.uppercaseChar() ?: ' ' } else mapOf(null to filtered)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        SearchBar(Modifier, active, focusRequester, listState, query) { query = it }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            groups.forEach { (letter, group) ->
                if (letter != null) item(key = "group-$letter") { Subtitle(letter.toString()) }
                items(group, key = { it.id }) { application ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(
                                onClick = {
                                    val launch = Intent(Intent.ACTION_MAIN)
                                        .addCategory(Intent.CATEGORY_LAUNCHER)
                                        .setComponent(ComponentName(application.packageName, application.className))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    runCatching { context.startActivity(launch) }.onFailure { Timber.w(it, "Unable to open ${application.label}") }
                                },
                                onLongClick = { onOptions(application) },
                            )
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Until the icon resolves, the 32 dp box stays empty, so the rows stay
                        // aligned.
                        val icon = rememberIconForPackage(application.packageName)
                        Box(modifier = Modifier.size(32.dp)) {
                            icon?.let { Image(bitmap = it.bitmap, contentDescription = null, contentScale = it.contentScale, modifier = Modifier.fillMaxSize()) }
                        }
                        Spacer(modifier = Modifier.size(16.dp))
                        Text(text = application.label)
                    }
                }
            }
        }
    }
}
