/*
 * Drives three settings screens against the application's MainViewModel and checks what ends up in
 * DataStore, the visible app list or the error log. The rules run in order: the view model factory
 * is reset, the compose host activity is registered, then the compose rule starts. Stored values
 * are checked by polling the store with awaitStored, not by reading UI state.
 */
package io.karn.grid.feature.settings

import android.util.Log
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import io.karn.grid.core.designsystem.theme.DefaultTheme
import io.karn.grid.helpers.FeedbackReportException
import io.karn.grid.testing.ComponentActivityRule
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import io.karn.grid.testing.awaitStored
import io.karn.grid.testing.installLauncherApp
import io.karn.grid.ui.MainViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val host = ComponentActivityRule()

    @get:Rule(order = 2)
    val compose = createComposeRule()

    @Test
    fun aSettingIsStoredAndReadBackByANewViewModelAndColumnsStayLocked() {
        // The view model is the application's own, built on this test's application because of the
        // fresh factory rule.
        val viewModel = app.mainViewModel
        compose.setContent { DefaultTheme { SettingsLayout(viewModel, {}, {}, {}, {}, {}) } }

        // The rows sit in a scrolling layout, so each is scrolled into view before it is used.
        // Toggling "Show labels" turns it off, so false is expected in the store.
        compose.onNodeWithText("Show labels").performScrollTo().performClick()
        runBlocking { awaitStored(app, booleanPreferencesKey("theme_show_labels"), false) }
        compose.onNodeWithText("Enable the assistant").performScrollTo().performClick()
        // The key is typed with spaces around it. The next line waits for "key-123", so the stored
        // key has been trimmed.
        compose.onNodeWithText("Gemini API key").performScrollTo().performTextInput(" key-123 ")
        runBlocking { awaitStored(app, stringPreferencesKey("gemini_api_key"), "key-123") }
        // A second view model on the same application can only see the change by reading it from
        // DataStore. This shows the setting persisted rather than staying in memory.
        val reopened = MainViewModel(app)
        runBlocking { withTimeout(5_000) { reopened.showLabels.first { !it } } }

        // The 4-column option is disabled, and the column count stays at 6.
        compose.onNodeWithText("4 columns").performScrollTo().assertIsNotEnabled()
        assertEquals(6, viewModel.tileColumnCount.value)
    }

    @Test
    fun hidingAnAppTakesItOutOfTheAppList() {
        // Two launchable apps are registered so that the hidden-apps screen has entries to list.
        installLauncherApp("com.example.mail", "Mail")
        installLauncherApp("com.example.maps", "Maps")
        val viewModel = app.mainViewModel
        compose.setContent { HiddenAppsLayout(viewModel) {} }
        // The app list loads asynchronously, so the test waits until "Maps" is shown before
        // tapping it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Maps")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Maps").performClick()

        // Tapping "Maps" hides it. The wait ends only when the visible labels are exactly
        // ["Mail"].
        runBlocking { withTimeout(10_000) { viewModel.allVisibleApplications.first { apps -> apps.map { it.label } == listOf("Mail") } } }
    }

    @Test
    fun feedbackIsSentOnlyWithText() {
        val reports = mutableListOf<String?>()
        // Feedback shows up as an error-level log carrying a FeedbackReportException. This tree
        // records the message of each such log.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (priority == Log.ERROR && t is FeedbackReportException) reports += message
            }
        })
        try {
            compose.setContent { DefaultTheme { FeedbackLayout(app.mainViewModel) {} } }

            // With the text field empty, "Send" produces no report.
            compose.onNodeWithText("Send").performClick()
            assertEquals(emptyList<String>(), reports)

            compose.onNode(hasSetTextAction()).performTextInput("Lovely tiles")
            compose.onNodeWithText("Send").performClick()
            assertEquals(1, reports.size)
            // The report's message begins with the typed text.
            assertEquals(true, reports.single()?.startsWith("Lovely tiles"))
        } finally {
            // The tree is removed even if an assertion fails, so it never collects logs in later
            // tests.
            Timber.uprootAll()
        }
    }
}
