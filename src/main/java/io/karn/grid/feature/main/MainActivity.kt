/*
 * Hosts the launcher's Compose UI and acts as the bridge between that UI and Android's widget,
 * permission and activity-result machinery. Adding a widget runs through the bind-permission
 * launcher into addAppWidget, then either the provider's configure activity with its result back
 * through onActivityResult, or straight to completeAddAppWidget, which places the widget through
 * the view model's use case. The UI, the result callbacks and the lifecycle effects all share the
 * view model held by MainApplication, and the icon callback also changes AppIconRepository's
 * shared maps. Every launcher is lateinit and is assigned in onCreate, which the Activity Result
 * API requires to happen before the activity is started.
 */
package io.karn.grid.feature.main

import android.app.ActivityOptions
import android.app.UiModeManager
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import io.karn.grid.core.designsystem.theme.DefaultTheme
import io.karn.grid.gridlayout.findVacantCell
import io.karn.grid.repository.AppIconRepository
import io.karn.grid.repository.LauncherAppWidgetHost
import io.karn.grid.repository.contracts.BackupExportLocationContract
import io.karn.grid.repository.contracts.BackupImportLocationContract
import io.karn.grid.repository.contracts.BindWidgetPermissionContract
import io.karn.grid.repository.contracts.ConfigureCustomIcon
import io.karn.grid.repository.contracts.RequestConfigureWidgetActivity
import io.karn.grid.repository.contracts.RequestWallpaper
import io.karn.grid.ui.MainApplication
import io.karn.grid.ui.setWallpaper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.decodeFromStream
import io.karn.grid.data.model.GridItem
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {


    /**
     * Lazy, so the manager is fetched on first use rather than while the activity is being
     * constructed.
     */
    private val appWidgetManager by lazy { AppWidgetManager.getInstance(this) }

    /**
     * Reached from the bind-permission callback with an intent carrying only the widget id, which
     * falls back to -1 when missing. If the provider declares a configure activity, the host
     * launches it and the outcome comes back in onActivityResult under REQUEST_CODE_NEW_APPWIDGET.
     * Otherwise the widget is placed at once.
     */
    fun addAppWidget(data: Intent) {
        // Get the App Widget ID from the Intent
        val appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val appWidget = appWidgetManager.getAppWidgetInfo(appWidgetId)
        Timber.i("addAppWidget: $appWidgetId $appWidget ${appWidget.configure}")

        if (appWidget.configure != null) {
            try {
                var options: Bundle? = null
                // From API 34 the options bundle opts the configure launch in to background
                // activity starts. On older versions options stays null and the launch uses
                // default behaviour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val opts = ActivityOptions.makeBasic()
                    opts.setPendingIntentBackgroundActivityStartMode(
                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED,
                    )
                    options = opts.toBundle()
                }
                appWidgetHost.startAppWidgetConfigureActivityForResult(
                    /* activity = */ this,
                    /* appWidgetId = */ appWidgetId,
                    /* intentFlags = */ 0,
                    /* requestCode = */ REQUEST_CODE_NEW_APPWIDGET,
                    /* options = */ options
                )
            } catch (e: ActivityNotFoundException) {
                // Only logged. No widget is placed and the user sees no message.
                Timber.e(e, "Unable to launch activity")
            }
        } else {
            completeAddAppWidget(data)
        }


    }

    /**
     * Shared final step for both the direct path and the configured path. It looks the provider up
     * again by id, so an id that no longer resolves shows the failure toast and stops here.
     */
    fun completeAddAppWidget(data: Intent) {
        val appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val appWidget = appWidgetManager.getAppWidgetInfo(appWidgetId)
        if (appWidget == null) {
            Toast.makeText(this, "Unable to add new widget", Toast.LENGTH_SHORT).show()
            return
        }

        val mainViewModel = (application as MainApplication).mainViewModel
        val addWidgetUseCase = mainViewModel.addWidgetUseCase
        val packageName = appWidget.provider.packageName
        // New widgets always take a 2×2 cell area. With no vacant area of that size nothing is
        // added and the failure toast shows.
        val intSize = IntSize(2, 2)
        // Searches a snapshot of the grid as it is at this moment. Items added later by other code
        // are not seen by this search.
        val firstVacantCell =
            addWidgetUseCase.gridStateFlow.value.cellLayout.findVacantCell(intSize)
                ?: run {
                    Toast.makeText(this, "Unable to add new widget", Toast.LENGTH_SHORT).show()
                    return
                }
        // The insert runs in the use case's own scope. The success toast below therefore shows as
        // soon as the coroutine is launched, before invoke has finished.
        mainViewModel.addWidgetUseCase.scope.launch {
            mainViewModel.addWidgetUseCase.invoke(
                packageName,
                appWidgetId,
                firstVacantCell,
                intSize
            )
        }
        Toast.makeText(this, "Successfully added new widget", Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the widget-configure request code is handled here. Any other code just passes through
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.v("onActivityResult() called with: requestCode = $requestCode, resultCode = $resultCode, data = ${data?.extras.toString()}")
        when (requestCode) {
            REQUEST_CODE_NEW_APPWIDGET -> {
                // Without result data the widget id is unknown, so nothing is added. A cancelled
                // configuration releases the id instead.
                if (data == null) return
                if (resultCode != RESULT_OK) {
                    // Releases the allocated id with the host so a cancelled configuration leaves
                    // no widget id bound. A missing extra passes -1.
                    appWidgetHost.deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
                    return
                }
                completeAddAppWidget(data)
            }
        }
    }

    /**
     * Launched with the widget id to request permission to bind. Its callback continues in
     * addAppWidget.
     */
    lateinit var widgetBindPermissionRequestLauncher: ActivityResultLauncher<Any?>

    /**
     * Created in onCreate. The lifecycle effects check isInitialized before they touch it.
     */
    lateinit var appWidgetHost: LauncherAppWidgetHost


    lateinit var iconPickerLauncher: ActivityResultLauncher<Any?>

    lateinit var wallpaperChooser: ActivityResultLauncher<RequestWallpaper.Request>

    lateinit var exportBackupLocationChooser: ActivityResultLauncher<Any?>
    lateinit var importBackupLocationChooser: ActivityResultLauncher<Any?>
    lateinit var contactsPermissionRequest: ActivityResultLauncher<String>

    @OptIn(ExperimentalFoundationApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {

        Timber.d("onCreate() called with: savedInstanceState = $savedInstanceState")
        super.onCreate(savedInstanceState)
        // Content is laid out edge to edge, behind the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val mainApplication = application as MainApplication
        appWidgetHost = LauncherAppWidgetHost(this)

        setContent {
            // Exposes this activity to composables through two locals. Providing a null overscroll
            // configuration turns off the overscroll effect throughout the tree.
            CompositionLocalProvider(
                LocalActivity provides this,
                LocalMainActivity provides this,
                LocalOverscrollConfiguration provides null,
            ) {
                // An always-enabled handler with an empty body consumes every back press, so
                // system back never finishes the launcher activity.
                BackHandler(true) {

                }
                // Widgets receive updates only while the host is listening, so listening starts on
                // each resume. The contacts permission is read again here so that a grant or
                // revoke made in system settings shows up when the user returns.
                LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) {
                    if (::appWidgetHost.isInitialized) {
                        appWidgetHost.startListening()
                    }
                    mainApplication.mainViewModel.hasContactsPermission.value =
                        ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                }
                // Stopping is wrapped because the host can throw here. A failure is logged and the
                // pause continues.
                LifecycleEventEffect(event = Lifecycle.Event.ON_PAUSE) {
                    if (::appWidgetHost.isInitialized) {
                        try {
                            appWidgetHost.stopListening()
                        } catch (e: Exception) {
                            Timber.w(e, "problem while stopping AppWidgetHost during Launcher pause")
                        }
                    }
                }
                val theme = mainApplication.mainViewModel.theme.collectAsState()
                val accentColor = mainApplication.mainViewModel.themeAccentColor.collectAsState()
                val tileAlpha = mainApplication.mainViewModel.tileAlpha.collectAsState()
                val tileRadius = mainApplication.mainViewModel.tileRadius.collectAsState()
                // Only "dark" and "light" force a mode. Any other stored value, for example
                // "system", follows the device setting.
                val isDarkTheme = when (theme.value) {
                    "dark" -> true
                    "light" -> false
                    else -> isSystemInDarkTheme()
                }

                // Apply system UI colors based on theme
                LaunchedEffect(isDarkTheme) {
                    if (window == null) return@LaunchedEffect
                    // The current visibility flags are read first so that only the light-bar bits
                    // change and every other flag is kept.
                    val flags = window.decorView.systemUiVisibility

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    // With a dark theme the light-bar flags are cleared, so bar icons draw light.
                    // With a light theme they are set, so icons draw dark. The navigation-bar flag
                    // and colour are touched only on API 26 and later.
                    val updatedFlags = if (isDarkTheme) {
                        window.statusBarColor = 0x01000000
                        // Dark theme - light text
                        var f = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            window.navigationBarColor = 0x01000000
                            f = f and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                        }
                        f
                    } else {
                        // Light theme - dark text
                        window.statusBarColor = 0x01000000
                        var f = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            f = f or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            window.navigationBarColor = 0x01000000
                        }
                        f
                    }

                    // Apply combined flags
                    window.decorView.systemUiVisibility = updatedFlags

                    // From API 31 the night mode is set through UiModeManager for this
                    // application. Earlier versions use AppCompat's process-wide default. Either
                    // failure is only logged.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ContextCompat.getSystemService(window.context, UiModeManager::class.java)
                                ?.setApplicationNightMode(
                                    if (isDarkTheme) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO,
                                )
                        } else {
                            AppCompatDelegate.setDefaultNightMode(
                                if (isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO,
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to set system UI colors")
                    }
                }
                // The variant colour is the accent with the tile alpha applied. With a tileAlpha
                // of 0.5 it is the same hue at half opacity.
                DefaultTheme(
                    darkTheme = isDarkTheme,
                    primaryColor = Color(accentColor.value),
                    primaryVariantColor = Color(accentColor.value).copy(alpha = tileAlpha.value),
                    radius = tileRadius.value
                ) {
                    LauncherLayout(
                        mainViewModel = mainApplication.mainViewModel,
                        appWidgetHost = appWidgetHost,
                        iconPickerLauncher = iconPickerLauncher,
                        onPickWallpaper = {
                            wallpaperChooser.launch(RequestWallpaper.Request())
                        },
                        grantNotificationListenerAccess = {
                            startActivity(Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                        },
                        grantContactsPermission = {
                            contactsPermissionRequest.launch(android.Manifest.permission.READ_CONTACTS)
                        }
                    )
                }
            }
        }
        // When permission is granted, a fresh intent carrying only the widget id is built, which
        // is the one extra addAppWidget reads.
        widgetBindPermissionRequestLauncher =
            registerForActivityResult(BindWidgetPermissionContract()) { result ->
                if (result.granted) {
                    addAppWidget(Intent().apply { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, result.widgetId) })
                } else {
                    Toast.makeText(this, "Please grant widget permissions to continue", Toast.LENGTH_SHORT).show()
                }
            }
        registerForActivityResult(RequestConfigureWidgetActivity()) { response ->
            Timber.d("onCreate() called with: response = $response")
            if (response == null) {
                throw NullPointerException()
            }
        }
        // Loads the picked image, stores it for the package, and records the override both in
        // AppIconRepository and in the view model. Cached icons for the package are then evicted,
        // changeKey is bumped, and the contract is told the change succeeded.
        iconPickerLauncher =
            registerForActivityResult(ConfigureCustomIcon()) { response ->
                Timber.d("onCreate() called with: response = ${response.intent?.toUri(0)}")
                val uri = response.intent?.data ?: return@registerForActivityResult
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                val packageName = response.packageName


                val iconPath = saveImageToInternalStorage(this,
                    packageName,
                    bitmap)

                val changeKey = AppIconRepository.changeKey
                val cache = AppIconRepository.cache
                val manualIconOverrides = AppIconRepository.manualIconOverrides
                manualIconOverrides[packageName] = iconPath
                // Eviction matches by prefix, so for package "com.a" a cached key "com.ab.x" is
                // removed as well as keys belonging to "com.a".
                cache.keys.forEach {
                    if (it.startsWith(packageName)) {
                        cache.remove(it)
                    }
                }
                // Bumping the counter gives observers of changeKey a new value, which is their
                // signal to load icons again.
                changeKey.value++
                val storedOverrides = mainApplication.mainViewModel.manualIconOverrides
                // plus builds a new map, so the assignment hands the state a new value instead of
                // changing the old one in place.
                storedOverrides.value = storedOverrides.value.plus(packageName to iconPath)
                response.onSuccess()

            }
        wallpaperChooser =
            registerForActivityResult(RequestWallpaper()) { response ->
                Timber.d("onCreate() called with: response = $response")
                // Both the returned intent and its data URI must be present. If either is missing
                // the selection is ignored silently.
                val image = response.intent ?: return@registerForActivityResult
                val imageUri = response.data ?: return@registerForActivityResult
                // The wallpaper is applied in a coroutine tied to this activity. Any failure shows
                // a toast instead of escaping the coroutine.
                lifecycleScope.launch { try {
                    mainApplication.mainViewModel.setWallpaper(imageUri)
                } catch (e: Exception) {
                    Timber.v("Unable to load response from wallpaper selection: $imageUri")
                    Toast.makeText(this@MainActivity, "Unable to set wallpaper", Toast.LENGTH_SHORT).show()
                } }
            }

        exportBackupLocationChooser =
            registerForActivityResult(BackupExportLocationContract()) { response ->
                if (response.data == null) {
                    // A cancelled save-location picker gives no URI, so nothing is written.
                    Timber.d("No target uri found, unable to sae")
                    return@registerForActivityResult
                }
                // File access and JSON encoding run on the IO dispatcher, away from the main
                // thread. A failure is logged below; the empty handler keeps it from crashing the
                // app.
                lifecycleScope.launch(Dispatchers.IO.limitedParallelism(1) + CoroutineExceptionHandler { _, _ -> }) {
                    // first() takes the current layout once and does not keep collecting.
                    val list = mainApplication.gridItemRepository.items.first()
                    val serial = mainApplication.jsonSerializer.encodeToString(
                        ListSerializer(GridItem.serializer()),
                        list)
                    val outputStream =
                        contentResolver.openOutputStream(response.data!!)
                    // The nested use blocks close the zip stream and then the output stream, which
                    // writes out the zip's trailing data. The archive holds exactly one entry,
                    // "layout.json".
                    outputStream.use { output ->
                        ZipOutputStream(output).use { zipOutputStream ->
                            val zipEntry = ZipEntry("layout.json")
                            zipOutputStream.putNextEntry(zipEntry)
                            // toByteArray encodes as UTF-8, which the import side decodes from the
                            // same entry.
                            zipOutputStream.write(serial.toByteArray())
                            zipOutputStream.closeEntry()
                        }
                    }
                }.invokeOnCompletion {
                    if (it != null) {
                        Timber.e(it)
                    }
                }
            }

        importBackupLocationChooser =
            registerForActivityResult(BackupImportLocationContract()) { response ->
                if (response.data == null) {
                    Timber.d("No target uri found, unable to save")
                    return@registerForActivityResult
                }
                lifecycleScope.launch(Dispatchers.IO.limitedParallelism(1) + CoroutineExceptionHandler { _, _ -> }) {
                    val inputStream = contentResolver.openInputStream(response.data!!)
                    val list = inputStream.use { input ->
                        ZipInputStream(input).use ok@{ zipInputStream ->
                            var zipEntry = zipInputStream.nextEntry
                            while (zipEntry != null && zipEntry.name != "layout.json") {
                                zipEntry = zipInputStream.nextEntry
                            }
                            // The archive has no layout entry
                            if (zipEntry == null) return@ok null
                            // Decoding reads from the zip stream, which is already positioned at
                            // the start of the layout entry's data. A decode error is logged and
                            // treated as having no layout.
                            try {
                                val list =
                                    mainApplication.jsonSerializer.decodeFromStream<List<GridItem>>(
                                        deserializer = ListSerializer(GridItem.serializer()),
                                        stream = zipInputStream)
                                return@ok list
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                            return@ok null
                        }
                    }
                    // With no usable layout the existing grid is left untouched.
                    if (list == null) return@launch
                    // The stored layout is replaced as a whole. Clearing first means no old item
                    // survives alongside the imported ones.
                    mainApplication.gridItemRepository.deleteAll()
                    mainApplication.gridItemRepository.insert(items = list.toTypedArray())
                }.invokeOnCompletion {
                    if (it != null) {
                        Timber.e(it)
                    }
                }
            }

        // The grant result goes straight into the view model, the same state the resume effect
        // refreshes.
        contactsPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            Log.w("TAG", "permission request: $result")
            mainApplication.mainViewModel.hasContactsPermission.value = result
        }
    }

    /**
     * Stopping is wrapped because it can throw during teardown. A failure is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stop listening to widget updates
        try {
            appWidgetHost.stopListening()
        } catch (e: Exception) {
            Timber.w(e, "problem while stopping AppWidgetHost during Launcher destruction")
        }
    }

    /**
     * A home press while the launcher is already running delivers ACTION_MAIN here.
     */
    override fun onNewIntent(intent: Intent) {
        Timber.d("onNewIntent() called with: intent = ${intent.toUri(0)}")
        super.onNewIntent(intent)
        if (intent.action != Intent.ACTION_MAIN) return
        // When the intent was not flagged as bringing the activity to the front, for example a
        // home press while the launcher is already showing, and some back callback is enabled, a
        // back press is dispatched so the registered handlers can react to it.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT &&
            onBackPressedDispatcher.hasEnabledCallbacks()
        ) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    companion object {
        /**
         * Ties the configure launch in addAppWidget to its branch in onActivityResult.
         */
        private const val REQUEST_CODE_NEW_APPWIDGET = 495
    }
}
