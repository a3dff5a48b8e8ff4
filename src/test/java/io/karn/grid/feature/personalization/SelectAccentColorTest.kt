/*
 * Tests the accent color picker under Robolectric. One test sends a series of replacements to the
 * hex field and records which of them reach the callback. The other taps the row's label and
 * checks that focus moves to the field. The rules are ordered so that the host activity is
 * registered before the compose rule starts.
 */
package io.karn.grid.feature.personalization

import android.app.Application
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.karn.grid.testing.ComponentActivityRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectAccentColorTest {
    /**
     * Order 0 registers the plain ComponentActivity before createComposeRule launches it.
     */
    @get:Rule(order = 0)
    val host = ComponentActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun onlyASixDigitHexCodeReachesTheCallback() {
        val selected = mutableListOf<Int?>()
        compose.setContent {
            SelectAccentColor(0xFF1F58F1.toInt(), hasActiveSubscription = true, allowClear = false) { selected += it }
        }

        // The field shows "abc" as "ABC", as the next line's lookup shows. Three digits are too
        // few, so nothing is sent.
        compose.onNodeWithText("1F58F1").performTextReplacement("abc")
        // The non-hex "X" is rejected: the field still reads "ABC" on the next line and nothing is
        // sent.
        compose.onNodeWithText("ABC").performTextReplacement("ABCX")
        // Six hex digits are sent as the opaque color 0xFF12AB3C.
        compose.onNodeWithText("ABC").performTextReplacement("12ab3c")

        // Only the last edit made it through, so the list holds exactly one value.
        assertEquals(listOf<Int?>(0xFF12AB3C.toInt()), selected)
    }

    @Test
    fun tappingTheAccentColorRowFocusesTheHexField() {
        compose.setContent { SelectAccentColor(0xFF1F58F1.toInt(), hasActiveSubscription = true, allowClear = false) {} }

        compose.onNodeWithText("Accent color").performClick()

        compose.onNodeWithText("1F58F1").assertIsFocused()
    }
}
