/*
 * Holds the home screen's state for the UI: installed app lists, saved preferences exposed as
 * state flows, the grid layout model and the use cases that edit grid items. All background work
 * runs on one single-slot IO scope tied to the view model's lifetime. The add and move use cases
 * share gridStateFlow. On creation it starts collectors that react to subscription changes, keep
 * the grid layout in step with the column count and visible items, and run screenshot caching,
 * assistant and demo work. Property initializers run in declaration order, so any property that
 * reads another must be declared after it.
 */
package io.karn.grid.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntOffset
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.karn.grid.core.designsystem.theme.AccentColor
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.data.repositories.InstalledApplicationRepository
import io.karn.grid.domain.AddApplicationUseCase
import io.karn.grid.domain.AddFolderUseCase
import io.karn.grid.domain.AddShortcutUseCase
import io.karn.grid.domain.AddWidgetUseCase
import io.karn.grid.domain.MaterializeGridUseCase
import io.karn.grid.domain.MoveApplicationUseCase
import io.karn.grid.domain.RemoveApplicationUseCase
import io.karn.grid.domain.UpdateTileColumnCountUseCase
import io.karn.grid.domain.UpdateTileFormatUseCase
import io.karn.grid.domain.assistant.AssistantUseCase
import io.karn.grid.domain.assistant.ResolvedAssistantUseCaseData
import io.karn.grid.gridlayout.GridState
import io.karn.grid.manager.WallpaperManager
import io.karn.grid.model.WallpaperMode
import io.karn.grid.repository.ActiveSubscription
import io.karn.grid.repository.BillingRepository
import io.karn.grid.repository.PrefStateFlow
import io.karn.grid.repository.RemoteConfig
import io.karn.grid.repository.SerializablePrefStateFlow
import io.karn.grid.repository.SettingsDataStore
import io.karn.grid.repository.TransformablePrefStateFlow
import io.karn.grid.service.AppNotificationListenerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Repositories and the serializer come from MainApplication, so the application object must be a
 * MainApplication or the cast in getApplication fails.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built on viewModelScope, so every launch here is cancelled when the view model is cleared. A
     * coroutine that suspends gives up the single slot, so the long-running collectors started in
     * init take turns rather than block each other.
     */
    val viewModelWorkerScope = viewModelScope +
            Dispatchers.IO.limitedParallelism(1) // Background work runs one task at a time

    val applicationRepository: InstalledApplicationRepository =
        getApplication<MainApplication>().appRepository

    val gridItemRepository: GridItemRepository =
        getApplication<MainApplication>().gridItemRepository

    private val jsonSerializer: Json =
        getApplication<MainApplication>().jsonSerializer

    val remoteConfig: RemoteConfig = RemoteConfig()

    val billingRepository: BillingRepository =
        getApplication<MainApplication>().billingRepository

    val purchases = billingRepository.subscriptionState

    /**
     * Eagerly starts collecting as soon as the view model exists, and readers see an empty list
     * until the repository first emits.
     */
    val allVisibleApplications = applicationRepository.allVisibleApps
        .stateIn(viewModelWorkerScope, SharingStarted.Eagerly, emptyList())

    /**
     * Lazily waits for the first subscriber, then keeps collecting until the scope is cancelled;
     * anything read before then is an empty list.
     */
    val allApplications = applicationRepository.allApps
        .stateIn(viewModelWorkerScope, SharingStarted.Lazily, emptyList())

    /**
     * Guards grid moves; in this class it is handed only to moveApplicationUseCase.
     */
    private val mutex = Mutex()

    private val dataStore = SettingsDataStore(application)

    /**
     * Persists a map of String to String, encoded and decoded with the shared Json instance.
     */
    val manualIconOverrides = SerializablePrefStateFlow(
        dataStore = dataStore,
        serializer = jsonSerializer,
        deserializer = MapSerializer(String.serializer(), String.serializer()),
        viewModelWorkerScope
    )

    val firstItemPin = PrefStateFlow(
        dataStore = dataStore,
        key = "has_pinned_at_least_one_item",
        initial = false,
        scope = viewModelWorkerScope
    )
    val pinCount = PrefStateFlow(
        dataStore = dataStore,
        key = "pin_count",
        initial = 0,
        scope = viewModelWorkerScope
    )

    // Whether the contacts permission was granted when first read
    val hasContactsPermission = MutableStateFlow(
        ContextCompat.checkSelfPermission(
            application,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    )
    val hasNotificationsPermission = AppNotificationListenerService.isEnabled

    val isGridLocked = PrefStateFlow(
        dataStore = dataStore,
        key = "lock_layout_changes",
        initial = false,
        scope = viewModelWorkerScope
    )

    val theme = PrefStateFlow(
        dataStore = dataStore,
        key = "theme",
        initial = "default",
        scope = viewModelWorkerScope
    )
    val themeAccentColor = PrefStateFlow(
        dataStore = dataStore,
        key = "theme_accent_color",
        initial = AccentColor.Blue.color,
        scope = viewModelWorkerScope
    )

    /**
     * Defaults to 6, the same value the subscription collector restores and the seed used in
     * observeGridSize.
     */
    val tileColumnCount = PrefStateFlow(
        dataStore = dataStore,
        key = "tile_column_count",
        initial = 6,
        scope = viewModelWorkerScope
    )
    val tileAlpha = PrefStateFlow(
        dataStore = dataStore,
        key = "theme_tile_alpha",
        initial = 1f,
        scope = viewModelWorkerScope
    )
    val tileRadius = PrefStateFlow(
        dataStore = dataStore,
        key = "theme_tile_radius",
        initial = 0,
        scope = viewModelWorkerScope
    )
    val showLabels = PrefStateFlow(
        dataStore = dataStore,
        key = "theme_show_labels",
        initial = true,
        scope = viewModelWorkerScope
    )
    val showLiveNotificationsOnTiles = PrefStateFlow(
        dataStore = dataStore,
        key = "show_live_notifications_on_tiles",
        initial = true,
        scope = viewModelWorkerScope
    )

    val showNotificationsOnboarding = PrefStateFlow(
        dataStore = dataStore,
        key = "show_notifications_onboarding",
        initial = true,
        scope = viewModelWorkerScope
    )

    val showContactsOnTiles = PrefStateFlow(
        dataStore = dataStore,
        key = "show_contacts_on_tiles",
        initial = true,
        scope = viewModelWorkerScope
    )

    val showContactsOnboarding = PrefStateFlow(
        dataStore = dataStore,
        key = "show_contacts_onboarding",
        initial = true,
        scope = viewModelWorkerScope
    )

    /**
     * Saved as text; wallpaperModeFrom and wallpaperModeTo at the end of the file convert between
     * the stored string and the enum.
     */
    val wallpaperMode =
        TransformablePrefStateFlow(
            dataStore = dataStore,
            key = "wallpaper_mode",
            initial = WallpaperMode.DEFAULT,
            targetFrom = ::wallpaperModeFrom,
            targetTo = ::wallpaperModeTo,
            scope = viewModelWorkerScope
        )

    /**
     * Saved as "x,y" text through wallpaperOffsetFrom and wallpaperOffsetTo.
     */
    val wallpaperOffset =
        TransformablePrefStateFlow(
            dataStore = dataStore,
            key = "wallpaper_offset",
            initial = IntOffset.Zero,
            targetFrom = ::wallpaperOffsetFrom,
            targetTo = ::wallpaperOffsetTo,
            scope = viewModelWorkerScope
        )

    /**
     * The selected icon pack.
     *
     * Defaults to the richest system icon style the platform version supports.
     */
    val selectedIconPack = PrefStateFlow(
        dataStore = dataStore,
        key = "selected_icon_pack",
        initial = when {
            // API 33 and above gets android.monochrome, 26 to 32 gets android.adaptive, anything
            // older gets android. The choice is made once, when the view model is built.
            Build.VERSION.SDK_INT >= 33 -> "android.monochrome"
            Build.VERSION.SDK_INT >= 26 -> "android.adaptive"
            else -> "android"
        },
        scope = viewModelWorkerScope
    )

    val showGrouping = PrefStateFlow(
        dataStore = dataStore,
        key = "show_grouping",
        initial = true,
        scope = viewModelWorkerScope
    )

    val enableAssistant = PrefStateFlow(
        dataStore = dataStore,
        key = "enable_assistant",
        initial = false,
        scope = viewModelWorkerScope
    )
    val geminiApiKey = PrefStateFlow(
        dataStore = dataStore,
        key = "gemini_api_key",
        initial = "",
        scope = viewModelWorkerScope
    )
    val assistantState = MutableStateFlow(
        ResolvedAssistantUseCaseData(emptyList(), emptyList(), emptyList())
    )

    /**
     * Seeded with whatever column count tileColumnCount holds at construction; observeGridSize
     * replaces it when the count changes.
     */
    val gridStateFlow = MutableStateFlow(GridState(tileColumnCount.value))

    /**
     * gridItems and hasLoadedGridItems below only re-expose this use case's flows.
     */
    val materializeGridUseCase = MaterializeGridUseCase(
        jsonSerializer, gridItemRepository, viewModelWorkerScope,
        tileColumnCount = tileColumnCount
    )

    val gridItems = materializeGridUseCase.visibleItems

    val hasLoadedGridItems = materializeGridUseCase.hasLoaded

    val homeScreenScreenshot =
        MutableStateFlow<ImageBitmap?>(null)

    /**
     * The add use cases and moveApplicationUseCase all receive the same gridStateFlow, so each
     * reads the GridState that observeGridSize last placed in it.
     */
    val addWidgetUseCase = AddWidgetUseCase(
        scope = viewModelWorkerScope,
        gridStateFlow = gridStateFlow,
        gridItemRepository = gridItemRepository
    )

    val addShortcutUseCase = AddShortcutUseCase(
        scope = viewModelWorkerScope,
        gridStateFlow = gridStateFlow,
        gridItemRepository = gridItemRepository
    )

    val addApplicationUseCase = AddApplicationUseCase(
        scope = viewModelWorkerScope,
        gridStateFlow = gridStateFlow,
        gridItemRepository = gridItemRepository
    )

    val addFolderUseCase = AddFolderUseCase(
        scope = viewModelWorkerScope,
        gridStateFlow = gridStateFlow,
        gridItemRepository = gridItemRepository
    )

    /**
     * Unlike the other edit use cases, it receives no gridStateFlow.
     */
    val removeApplicationUseCase = RemoveApplicationUseCase(
        scope = viewModelWorkerScope,
        gridItemRepository = gridItemRepository
    )

    val moveApplicationUseCase = MoveApplicationUseCase(
        scope = viewModelWorkerScope,
        gridStateFlow = gridStateFlow,
        gridItemRepository = gridItemRepository,
        mutex = mutex
    )

    val updateTileColumnCountUseCase = UpdateTileColumnCountUseCase(
        gridItemRepository = gridItemRepository
    )

    fun setTileColumnCount(to: Int) {
        // Read on the caller's thread before launching, so applyTileColumnCount gets the count as
        // it was at call time even if it changes before the coroutine runs.
        val from = tileColumnCount.value
        viewModelWorkerScope.launch {
            applyTileColumnCount(from, to)
        }
    }

    val updateTileFormatUseCase = UpdateTileFormatUseCase(
        jsonSerializer = jsonSerializer,
        scope = viewModelWorkerScope,
        gridItemRepository = gridItemRepository
    )

    /**
     * Gets the enableAssistant and geminiApiKey flow objects rather than their current values, so
     * it can read them as they change.
     */
    val assistantUseCase = AssistantUseCase(
        json = jsonSerializer,
        enableAssistant = enableAssistant,
        geminiApiKey = geminiApiKey
    )

    val wallpaperManager = WallpaperManager.Impl33(application)

    /**
     * Each collector is launched on its own, so one that never completes does not stop the others
     * from starting.
     */
    init {

        viewModelWorkerScope.launch {

            // collectLatest cancels the previous block when a new subscription state arrives, so
            // only the newest state's work runs to completion.
            purchases.collectLatest {

                // Destructuring takes the first component of the emitted value, the subscription
                // state itself.
                val (subscriptionState) = it

                // Any state other than None counts as subscribed. Only EarlyAccess and Pro map to
                // a type name, so any other subtype is subscribed but still passes null to
                // setProperty.
                val hasSubscription = subscriptionState !is ActiveSubscription.None
                val type =
                    when (subscriptionState) {
                        is ActiveSubscription.EarlyAccess -> "early_access"
                        is ActiveSubscription.Pro -> "pro"
                        else -> null
                    }

                setProperty(type)

                // Runs on every emission that has no subscription, including the first, so such a
                // user's column count is set back to 6 each time the state is emitted again.
                if (!hasSubscription) {
                    // Without a subscription the column count falls back to the default
                    setTileColumnCount(6)
                }
            }
        }

        viewModelWorkerScope.launch {

            observeGridSize(this@MainViewModel)

        }

        viewModelWorkerScope.launch {

            cacheAppScreenshots(application)

        }

        viewModelWorkerScope.launch {

            cacheHomeScreenScreenshot(application)

        }

        viewModelWorkerScope.launch {

            collectAssistant()

        }

        viewModelWorkerScope.launch {
            materializeDemo(this@MainViewModel, application)
        }
    }

    // Rebuilds the grid state when the column count changes and mirrors the visible items into it
    private suspend fun observeGridSize(from: MainViewModel) {

        // runningFold pairs each count with the one before it, starting from (6, 6). For counts 6
        // then 8 it emits (6, 6), (6, 6), (6, 8). drop(1) discards the seed, so only the pairs
        // produced by real emissions remain. A first stored count of 4 yields (6, 4) and rebuilds
        // the grid at once.
        from.tileColumnCount
            .runningFold(Pair(6, 6)) { (_, previous), value -> Pair(previous, value) }
            .drop(1)
            .collectLatest { (old, new) ->

                Timber.v("changed: $old $new")

                // Only an actual change replaces the grid state; a repeated count keeps the
                // existing instance and its contents.
                if (old != new) {
                    from.gridStateFlow.value = GridState(new)
                }

                // Captured once per column count, so the inner collector below keeps filling this
                // instance until a new count cancels it.
                val gridState = from.gridStateFlow.value

                // Nested collectLatest: each new list of visible items cancels the previous fill,
                // and each new column count cancels this whole inner collection.
                from.gridItems.collectLatest {

                    // Cleared before each fill, so the grid state holds exactly the latest list
                    // rather than adding to earlier ones.
                    gridState.clear()
                    it.forEach {
                        gridState.insert(
                            GridState.Item(
                                it.uuid,
                                it.offset,
                                it.size.toIntSize()
                            )
                        )
                    }
                }
            }
    }
}

// Stored wallpaper mode name to mode, unknown names fall back to the default
private fun wallpaperModeFrom(value: String): WallpaperMode =
    WallpaperMode.values().firstOrNull { it.name == value } ?: WallpaperMode.DEFAULT

/**
 * Writes the enum name, which wallpaperModeFrom matches exactly; renaming a constant makes stored
 * values fall back to DEFAULT.
 */
private fun wallpaperModeTo(mode: WallpaperMode): String = mode.name

// Stored "x,y" text to offset, malformed values fall back to zero
private fun wallpaperOffsetFrom(value: String): IntOffset {
    // "12, -40" splits into "12" and " -40". Trimming lets both parse, giving IntOffset(12, -40).
    val parts = value.split(",")
    val x = parts.getOrNull(0)?.trim()?.toIntOrNull()
    // A single value such as "5" has no second part, so y is null and the result is
    // IntOffset.Zero. Any parts after the second are ignored.
    val y = parts.getOrNull(1)?.trim()?.toIntOrNull()
    return if (x != null && y != null) IntOffset(x, y) else IntOffset.Zero
}

/**
 * Writes the same comma-separated form that wallpaperOffsetFrom parses; for example, IntOffset(12,
 * -40) becomes "12,-40".
 */
private fun wallpaperOffsetTo(offset: IntOffset): String = "${offset.x},${offset.y}"
