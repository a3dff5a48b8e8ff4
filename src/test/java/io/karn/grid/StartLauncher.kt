/*
 * Runs as a Robolectric test that installs four launcher apps, starts MainActivity through a HOME
 * intent and waits for the grid to render. It then prints every node that has text or a content
 * description, together with its kind. When native graphics are on, it also draws the decor view
 * into a PNG. The activity has to be launched before the empty Compose rule can see any nodes,
 * because that rule attaches to whatever ActivityScenario starts.
 */
package io.karn.grid

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import io.karn.grid.feature.main.MainActivity
import io.karn.grid.testing.FreshViewModelFactoryRule
import io.karn.grid.testing.app
import io.karn.grid.testing.installLauncherApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (see the README), not part of the plain test run: does the host's part of a
 * first start (a few installed apps, the HOME intent), then prints what the home screen shows and,
 * where Robolectric draws natively, writes it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartLauncher {
    /**
     * Order 0 makes this rule wrap the Compose rule declared at order 1.
     */
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactoryRule()

    /**
     * An empty rule: it sets no content of its own and works on the activity launched below.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        listOf("com.example.mail" to "Mail", "com.example.maps" to "Maps", "com.example.camera" to "Camera", "com.example.music" to "Music")
            .forEach { (packageName, label) -> installLauncherApp(packageName, label) }

        val scenario = ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java))
        // Waits up to 15 seconds for a node reading Music, one of the labels installed above,
        // before the tree is read.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Music")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()

        println("The home screen shows:")
        // The matcher accepts every node, so the whole semantics tree is walked. Text wins over
        // content description, and nodes with neither are skipped.
        compose.onAllNodes(SemanticsMatcher("shown") { true }).fetchSemanticsNodes().forEach { node ->
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
                ?: return@forEach
            if (text.isBlank()) return@forEach
            // Nodes that carry a click action print as buttons, and all others print as text.
            val kind = if (SemanticsActions.OnClick in node.config) "button" else "text"
            println("  [$kind] $text")
        }

        // The screenshot is only taken when Robolectric runs in native graphics mode.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out width and height, and ARGB_8888 keeps
                // alpha for the PNG.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality of 100 has no effect. The relative path resolves
                // against the working directory of the test run.
                File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Wrote target/home-screen.png")
            }
        }
    }
}
