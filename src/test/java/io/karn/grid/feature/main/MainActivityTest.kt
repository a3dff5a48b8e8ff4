/*
 * Drives MainActivity end to end under Robolectric. Each test launches the home screen with stored
 * tiles, acts through the Compose semantics tree, and checks the effects in the grid repository,
 * preferences, started intents, toasts and content-resolver streams. Every scenario started
 * through home is recorded so that After can close it. Tests that switch remote config flags use
 * system properties and clear them in finally, because those properties are process-wide. Checks
 * on the store poll or wait, because writes finish on other threads after the UI step that
 * triggered them.
 */
package io.karn.grid.feature.main

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import io.karn.grid.data.model.GridItem
import io.karn.grid.model.GridItemFormat
import io.karn.grid.repository.ActiveSubscription
import io.karn.grid.repository.SettingsDataStore
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import io.karn.grid.testing.appTile
import io.karn.grid.testing.awaitStored
import io.karn.grid.testing.installLauncherApp
import io.karn.grid.testing.launchHome
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Collects each activity started through home, so that every one is closed after its test.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    private fun home(vararg tiles: GridItem) = launchHome(*tiles).also { scenarios += it }

    @After
    fun closeScenarios() = scenarios.forEach { it.close() }

    /**
     * Polls the semantics tree for up to ten seconds for any node with the text, and throws on
     * timeout.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * One blocking snapshot of the stored grid items.
     */
    private fun stored(): List<GridItem> = runBlocking { app.gridItemRepository.items.first() }

    private fun awaitStored(predicate: (List<GridItem>) -> Boolean) = runBlocking {
        // Rereads the store every 20 ms until the predicate holds; after ten seconds withTimeout
        // fails the test.
        withTimeout(10_000) { while (!predicate(stored())) delay(20) }
    }

    /** Answers the activity the launcher started last with [data]. */
    private fun ActivityScenario<MainActivity>.answer(resultCode: Int, data: Intent?) = onActivity {
        // Pops the latest start-for-result, so the result is delivered with that start's intent
        // and request code. Each answer therefore needs a new start before it.
        val started = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(started.intent, resultCode, data)
    }

    @Test
    fun showsTheStoredTilesAndBackStaysHome() {
        val scenario = home(appTile("mail", "Mail", "com.example.mail"), appTile("maps", "Maps", "com.example.maps", x = 2))
        awaitText("Maps")
        compose.onNodeWithText("Mail").assertIsDisplayed()

        // Back on the home screen must not finish the activity; the state check below shows it is
        // still resumed.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        assertEquals(Lifecycle.State.RESUMED, scenario.state)
    }

    @Test
    fun tappingAnAppTileStartsTheApp() {
        home(appTile("mail", "Mail", "com.example.mail"))
        awaitText("Mail")

        compose.onNodeWithText("Mail").performClick()

        // The tile's launch goes through the application context, so its component is read from
        // the application's shadow.
        assertEquals(ComponentName("com.example.mail", "com.example.mail.MainActivity"), shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun theAppListLaunchesAndSearchesAndItsOptionsPin() {
        installLauncherApp("com.example.mail", "Mail")
        installLauncherApp("com.example.maps", "Maps")
        installLauncherApp("com.example.music", "Music")
        // The pin below is the 20th: from 20 on every tenth asks for a review, which fails here
        // (no Play Store) and must leave the pin alone.
        home(*Array(19) { appTile("t$it", "Tile $it", "com.example.t$it", x = it % 3 * 2, y = it / 3 * 2) })
        // The home page is scrolled to its end, where the actions row is (performScrollTo at times
        // leaves it in place); the grid may still grow under it, so tap until the list shows.
        compose.waitUntil(10_000) {
            runCatching {
                // Scrolls the page's vertical scroll node 1000 px down. Any failure of the scroll
                // or of the click is swallowed by runCatching, so the wait simply tries again.
                compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                    .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 1_000f) }
                compose.onNodeWithText("Apps").performClick()
            }
            compose.onAllNodes(hasText("Music")).fetchSemanticsNodes().isNotEmpty()
        }

        compose.onNode(hasSetTextAction()).performTextInput("ma")
        // The query "ma" matches Mail and Maps but not Music, so Music disappearing shows the
        // filter was applied.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Music")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Mail").performClick()
        assertEquals(ComponentName("com.example.mail", "com.example.mail.MainActivity"), shadowOf(app).nextStartedActivity.component)

        compose.onNodeWithText("Maps").performTouchInput { longClick() }
        compose.onNodeWithText("Pin to Grid").performScrollTo().performClick()
        // The 19 tiles sit at x = i % 3 * 2 and y = i / 3 * 2, so tile 18 is at (0,12). The next
        // vacant 2x2 area, which the pinned Maps must take, is therefore (2,12).
        awaitStored { items -> items.size == 20 && items.any { it.packageName == "com.example.maps" && it.x == 2 && it.y == 12 } }
        // The pin counter in the preferences store must read 20 after this pin.
        runBlocking { awaitStored(app, intPreferencesKey("pin_count"), 20) }
    }

    @Test
    fun theHomeGridStaysShownWhenTheAssistantPageArrives() {
        // Set before launch so the remote config already sees the flag as on.
        System.setProperty("remoteconfig.enable_ai_assistant", "true")
        try {
            installLauncherApp("com.example.maps", "Maps")
            // The assistant preference is written before the activity starts, so the first state
            // already has the assistant on.
            runBlocking { SettingsDataStore(app).edit { it[booleanPreferencesKey("enable_assistant")] = true } }
            home(appTile("mail", "Mail", "com.example.mail"))
            awaitText("Mail")
            // Waits until the remote flag has taken effect in the view model before the grid is
            // checked.
            compose.waitUntil(15_000) { app.mainViewModel.remoteConfig.state.value.enableAiAssistant }
            compose.onNodeWithText("Mail").assertIsDisplayed()

            compose.onNodeWithText("Apps").performScrollTo().performClick()
            awaitText("Maps")
            compose.onNodeWithText("Maps").performTouchInput { longClick() }
            compose.onNodeWithText("Pin to Grid").performScrollTo().performClick()
            // Holds only once Maps is shown and both items are stored; Mail is then checked again
            // to show the grid is still displayed.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Maps")).fetchSemanticsNodes().isNotEmpty() && stored().size == 2 }
            compose.onNodeWithText("Mail").assertIsDisplayed()
        } finally {
            System.clearProperty("remoteconfig.enable_ai_assistant")
        }
    }

    @Test
    fun aTilesOptionsOpenTheApplicationInformation() {
        home(appTile("mail", "Mail", "com.example.mail"))
        awaitText("Mail")

        compose.onNodeWithText("Mail").performTouchInput { longClick() }
        compose.onNodeWithText("Application information").performScrollTo().performClick()

        val details = shadowOf(app).nextStartedActivity
        // The details page is opened for the tile's own package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:com.example.mail"), details.data)
    }

    @Test
    fun customizeTileOpensFromATilesOptionsAndKeepsEachEdit() {
        // The stored format starts with only an icon provider package, encoded with the app's own
        // serializer.
        val pack = app.jsonSerializer.encodeToString(GridItemFormat.serializer(), GridItemFormat(iconProviderPackage = "android"))
        home(appTile("mail", "Mail", "com.example.mail").copy(format = pack))
        awaitText("Mail")
        // Compares against the view model's grid items, which change only after the store has
        // answered.
        fun awaitFormat(expected: GridItemFormat) = compose.waitUntil(10_000) { app.mainViewModel.gridItems.value.singleOrNull()?.format == expected }

        compose.onNodeWithText("Mail").performTouchInput { longClick() }
        compose.onNodeWithText("Customize Tile").performScrollTo().performClick()
        // A slider progress of 0.4 becomes alpha 40, and the icon provider package is kept.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.4f) }
        awaitFormat(GridItemFormat(null, 40, "android"))
        // The next edit comes before the store has answered the reset, and still keeps it.
        compose.onNodeWithContentDescription("Reset to app default").performScrollTo().performClick()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.7f) }
        // After the reset the icon provider is gone, and the 0.7 slide sets alpha 70 on top of the
        // reset format.
        awaitFormat(GridItemFormat(null, 70, null))
    }

    @Test
    fun starredContactsShowRightAfterTheContactsGrant() {
        // Registers the provider under the contacts authority, so the app's contact queries are
        // answered by it.
        Robolectric.setupContentProvider(StarredContacts::class.java, ContactsContract.AUTHORITY)
        installLauncherApp("com.example.people", "People")
        // Registers the People activity for VIEW intents on content URIs.
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName("com.example.people", "com.example.people.MainActivity"),
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("content") },
        )
        val scenario = home(appTile("people", "People", "com.example.people"))
        awaitText("People")
        // Opens the contacts onboarding by setting its flag directly.
        app.mainViewModel.showContactsOnboarding.value = true

        compose.onNodeWithText("Allow").performClick()
        // Robolectric only records the permission request. The grant and the result callback are
        // therefore delivered by hand, using the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }

        // Both names come only from StarredContacts, so seeing them proves the query ran after the
        // grant.
        awaitText("Ada Lovelace")
        compose.onNodeWithText("Grace Hopper").assertIsDisplayed()
    }

    /** Two starred contacts, whatever is asked. */
    class StarredContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns the same two rows for every URI and selection. MatrixCursor rejects a row whose
         * length differs from the column count, so the requested projection must have three
         * columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf(1L, "Ada Lovelace", null)); addRow(arrayOf(2L, "Grace Hopper", null)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        /**
         * Writes are ignored and report zero rows changed.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theProSheetOpensUnpaidAndTheReferralFollowsTheRemoteFlag() {
        System.setProperty("remoteconfig.enable_referral_promotion", "true")
        try {
            home(appTile("mail", "Mail", "com.example.mail"))
            awaitText("Mail")

            compose.onNodeWithText("Settings").performScrollTo().performClick()
            // The Pro sheet is opened from the Settings page.
            compose.onNodeWithText("Try Pro").performScrollTo().performClick()

            compose.onNodeWithText("You don't have a subscription.").assertExists()
            // No purchase exists, so the subscription state is None.
            assertEquals(ActiveSubscription.None, app.mainViewModel.purchases.value.subscription)
            // The sheet is the node that can both scroll to a child and scroll vertically.
            val sheet = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            sheet.performScrollToNode(hasText("Subscribe"))
            compose.onNodeWithText("Subscribe").performClick()
            // With no store, subscribing shows this message instead of starting a purchase.
            sheet.performScrollToNode(hasText("The store isn't available, so Pro can't be bought here."))
            // The referral line depends on the remote flag loading, so the scroll is retried until
            // it succeeds or 15 seconds pass.
            compose.waitUntil(15_000) { runCatching { sheet.performScrollToNode(hasText("Get two (2) months free!")) }.isSuccess }
        } finally {
            System.clearProperty("remoteconfig.enable_referral_promotion")
        }
    }

    @Test
    fun draggingMovesATileUnlessTheGridIsLocked() {
        home(appTile("mail", "Mail", "com.example.mail"))
        awaitText("Mail")
        // One cell's width, taken as 306 divided by the column count; a move of twice this width
        // targets column 2.
        val cell = app.mainViewModel.gridStateFlow.value.let { 306f / it.columns }

        // Holding for a second before moving starts the drag; the tile must then be stored two
        // columns to the right, at (2,0).
        compose.onNodeWithText("Mail").performTouchInput { down(center); advanceEventTime(1_000); moveBy(Offset(2 * cell, 0f)); up() }
        awaitStored { items -> items.single().let { it.x == 2 && it.y == 0 } }

        // With the grid locked, the same gesture must leave the tile where it is.
        app.mainViewModel.isGridLocked.value = true
        compose.onNodeWithText("Mail").performTouchInput { down(center); advanceEventTime(1_000); moveBy(Offset(2 * cell, 0f)); up() }
        compose.waitForIdle()
        // When nothing is meant to change there is nothing to poll for, so the test waits a fixed
        // time before checking.
        Thread.sleep(300)
        assertEquals(2 to 0, stored().single().let { it.x to it.y })
    }

    @Test
    fun aBackupRestoresTheLayoutAndABadArchiveChangesNothing() {
        val scenario = home(appTile("mail", "Mail", "com.example.mail"), appTile("maps", "Maps", "com.example.maps", x = 2))
        awaitText("Maps")
        val backup = Uri.parse("content://documents/backup.zip")
        val written = ByteArrayOutputStream()
        // Everything the launcher writes to the backup URI lands in this buffer.
        shadowOf(app.contentResolver).registerOutputStream(backup, written)

        compose.onNodeWithText("Backup").performScrollTo().performClick()
        compose.onNodeWithText("Create backup").performClick()
        // Answers the document picker with the backup URI, which starts the write.
        scenario.answer(Activity.RESULT_OK, Intent().setData(backup))
        val saved = stored()
        // The archive is written on a worker thread, so it is read once it is whole.
        var layout: String? = null
        compose.waitUntil(10_000) {
            layout = runCatching {
                // Skips entries until it reaches layout.json. If that entry is absent, first
                // throws, and runCatching turns the throw into another poll.
                ZipInputStream(written.toByteArray().inputStream()).use { zip ->
                    generateSequence { zip.nextEntry }.first { it.name == "layout.json" }
                    zip.readBytes().decodeToString()
                }
            }.getOrNull()
            layout != null
        }
        // The archived layout must decode to the same items as the store; comparing sets ignores
        // order.
        assertEquals(saved.toSet(), app.jsonSerializer.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GridItem.serializer()), layout!!).toSet())

        // Empties the store, so only the restore can bring the items back.
        runBlocking { app.gridItemRepository.deleteAll() }
        // Feeds the bytes written above back in as the document to restore.
        shadowOf(app.contentResolver).registerInputStream(backup, written.toByteArray().inputStream())
        compose.onNodeWithText("Restore backup").performClick()
        scenario.answer(Activity.RESULT_OK, Intent().setData(backup))
        awaitStored { it.toSet() == saved.toSet() }

        val other = Uri.parse("content://documents/other.zip")
        // An archive holding a notes entry but no layout.json.
        val noLayout = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("notes.txt")); it.write("hello".toByteArray()); it.closeEntry() }
        }
        shadowOf(app.contentResolver).registerInputStream(other, noLayout.toByteArray().inputStream())
        compose.onNodeWithText("Restore backup").performClick()
        scenario.answer(Activity.RESULT_OK, Intent().setData(other))
        // A rejected restore leaves nothing to poll for, so the test waits a fixed time.
        Thread.sleep(500)
        assertEquals(saved.toSet(), stored().toSet())

        // A document that can't be written or read changes nothing and doesn't crash the launcher.
        val uncaught = CopyOnWriteArrayList<Throwable>()
        val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects exceptions from any thread that would otherwise go unhandled; the previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val full = Uri.parse("content://documents/full.zip")
            // Every write throws, as a full disk would.
            shadowOf(app.contentResolver).registerOutputStream(full, object : OutputStream() { override fun write(b: Int) = throw IOException("No space left") })
            compose.onNodeWithText("Create backup").performClick()
            scenario.answer(Activity.RESULT_OK, Intent().setData(full))
            compose.onNodeWithText("Restore backup").performClick()
            // No stream is registered for this URI, so opening it fails.
            scenario.answer(Activity.RESULT_OK, Intent().setData(Uri.parse("content://documents/unreadable.zip")))
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        }
        // Neither failure may escape as an uncaught exception.
        assertEquals(emptyList<Throwable>(), uncaught.toList())
        assertEquals(saved.toSet(), stored().toSet())
    }

    /** Installs a "Clock" widget provider, with [configure] as its configure activity. */
    private fun installClockWidget(configure: ComponentName? = null) = shadowOf(AppWidgetManager.getInstance(app)).apply {
        // Returns the widget manager's shadow, so the caller can then allow or deny binding; a
        // null configure means no setup activity.
        addInstalledProvider(AppWidgetProviderInfo().apply {
            provider = ComponentName("com.example.clock", "com.example.clock.ClockWidget")
            this.configure = configure
            providerInfo = ActivityInfo().apply {
                packageName = "com.example.clock"
                name = "com.example.clock.ClockWidget"
                nonLocalizedLabel = "Clock"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.clock" }
            }
        })
    }

    private fun pickClockWidget() {
        // Opens the widget list and picks Clock, which starts the add flow.
        compose.onNodeWithText("Widgets").performScrollTo().performClick()
        compose.onNodeWithText("Clock").performClick()
    }

    /**
     * Counts only Clock widget rows, so other stored items don't matter.
     */
    private fun storedWidgets() = stored().filter { it.type == GridItem.TYPE_WIDGET && it.packageName == "com.example.clock" }

    @Test
    fun pickingAWidgetBindsAndStoresItOrAsksForThePermission() {
        val widgets = installClockWidget()
        home()

        pickClockWidget()
        // Without bind permission, the launcher asks for it with the bind intent and stores
        // nothing yet.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, shadowOf(app).nextStartedActivity.action)

        widgets.setAllowedToBindAppWidgets(true)
        pickClockWidget()
        // Once binding is allowed, the pick is stored as one widget row.
        awaitStored { storedWidgets().size == 1 }

        // With no free 2x2 area left the launcher says so and adds nothing.
        app.mainViewModel.gridStateFlow.value.let { it.claim("full", IntOffset.Zero, IntSize(it.columns, it.rows)) }
        // The claim above covers every cell from the origin and no item backs it, so it is still
        // in place for this pick.
        pickClockWidget()
        assertEquals("Unable to add new widget", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300)
        // The count stays at one after the refused add.
        assertEquals(1, storedWidgets().size)
    }

    @Test
    fun aWidgetWithAConfigureActivityIsStoredOnlyOnceConfigured() {
        installClockWidget(ComponentName("com.example.clock", "com.example.clock.Configure")).setAllowedToBindAppWidgets(true)
        val scenario = home()
        // The configure activity answers under the request code MainActivity started it with.
        fun configure(resultCode: Int) = scenario.onActivity {
            // The newest id allocated for the provider, which belongs to the widget just picked.
            val id = AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName("com.example.clock", "com.example.clock.ClockWidget")).last()
            shadowOf(it).callOnActivityResult(495, resultCode, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        }

        pickClockWidget()
        // A cancelled configure must leave no widget stored.
        configure(Activity.RESULT_CANCELED)
        Thread.sleep(300)
        assertEquals(emptyList<GridItem>(), storedWidgets())

        pickClockWidget()
        // A confirmed configure stores exactly one widget.
        configure(Activity.RESULT_OK)
        awaitStored { storedWidgets().size == 1 }
    }

    @Test
    fun aPickedImageBecomesTheAppsIcon() {
        val scenario = home(appTile("mail", "Mail", "com.example.mail"))
        awaitText("Mail")
        val image = Uri.parse("content://media/external/images/media/3")
        // An 8x8 PNG, served below as the picked image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(image, png.toByteArray().inputStream())

        compose.onNodeWithText("Mail").performTouchInput { longClick() }
        compose.onNodeWithText("Custom icon").performScrollTo().performClick()
        // Answers the image picker with the URI registered above.
        scenario.answer(Activity.RESULT_OK, Intent().setData(image))

        // The override is keyed by package name and holds a file path, which must exist on disk.
        val path = app.mainViewModel.manualIconOverrides.value["com.example.mail"]
        assertTrue(path != null && java.io.File(path).exists())
    }
}
