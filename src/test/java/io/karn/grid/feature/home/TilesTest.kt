/*
 * Renders single tiles on their own and checks what they show. An app tile shows its notification
 * count, a tiny tile hides its label, and a media tile with nothing playing shows no caption. The
 * preview must paint its background in the stored colour and alpha. The Compose rule is ordered
 * innermost, after the factory and activity rules.
 */
package io.karn.grid.feature.home

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import io.karn.grid.feature.home.cell.AppLayout
import io.karn.grid.feature.home.cell.MediaLiveTileLayout
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemFormat
import io.karn.grid.model.GridItemSize
import io.karn.grid.service.ContactsState
import io.karn.grid.service.Notification
import io.karn.grid.service.NotificationsState
import io.karn.grid.testing.ComponentActivityRule
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TilesTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactoryRule()

    @get:Rule(order = 1)
    val host = ComponentActivityRule()

    @get:Rule(order = 2)
    val compose = createComposeRule()

    /**
     * Each tile shares one package and URI; only the label, size and format vary.
     */
    private fun tile(label: String, size: GridItemSize, format: GridItemFormat? = null) =
        GridItem.App(label, label, "com.example.mail", Uri.parse("app://mail"), 0L, size, null, format)

    @Test
    fun anAppTileShowsItsLabelAndNotificationCountButATinyOneNoLabel() {
        // Two notifications for the mail package, which the regular tile must show as the count 2.
        val mail = listOf(1, 2).map { Notification("n$it", "com.example.mail", it.toLong(), "Hi", "Message $it", null, null) }
        val notifications = NotificationsState(true, false, true, false, mapOf("com.example.mail" to mail), {}, {})
        val contacts = ContactsState(false, false, false, emptyList(), {}, {})

        compose.setContent {
            Row {
                Box(Modifier.size(120.dp)) { AppLayout(tile("Mail", GridItemSize.REGULAR), Color.White, notifications, contacts, true) }
                // A tiny tile in a 60 dp box; the checks below expect its label to be absent.
                Box(Modifier.size(60.dp)) { AppLayout(tile("Tiny", GridItemSize.TINY), Color.White, notifications, contacts, true) }
            }
        }

        compose.onNodeWithText("Mail").assertExists()
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("Tiny").assertDoesNotExist()
    }

    @Test
    fun aMediaTileWithNothingPlayingShowsNoCaption() {
        compose.setContent { Box(Modifier.size(120.dp)) { MediaLiveTileLayout(null, Color.White, false, tile("Player", GridItemSize.REGULAR)) } }

        // Passes null for the playing media, and checks that no caption ends up showing the text
        // "null".
        compose.onNodeWithText("null").assertDoesNotExist()
    }

    @Test
    fun thePreviewDrawsTheTileInItsStoredColourAndAlpha() {
        // Modifier inspector info is only recorded while this global flag is on. It is switched
        // off in finally so that later tests run without it.
        isDebugInspectorInfoEnabled = true
        try {
            compose.setContent { TilePreview(Modifier, tile("Mail", GridItemSize.REGULAR, GridItemFormat(0xFF00AA00.toInt(), 50)), Color.White) }

            val label = compose.onNodeWithText("Mail").fetchSemanticsNode()
            // Walks from the label's layout node through every ancestor and collects the color
            // argument of each background modifier found on the way.
            val backgrounds = generateSequence(label.layoutInfo) { it.parentInfo }
                .flatMap { it.getModifierInfo().asSequence() }
                .mapNotNull { it.modifier as? InspectableValue }
                .filter { it.nameFallback == "background" }
                .flatMap { it.inspectableElements }
                .filter { it.name == "color" }
                .map { it.value }
                .toList()
            // The stored alpha of 50 must appear as 0.5f. If the check fails, the message lists
            // every colour that was found.
            assertTrue(backgrounds.toString(), Color(0xFF00AA00).copy(alpha = 0.5f) in backgrounds)
        } finally {
            isDebugInspectorInfoEnabled = false
        }
    }
}
