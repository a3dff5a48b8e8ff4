/*
 * Checks how AppIconRepository turns an app's adaptive icon into each icon style. Two apps are
 * installed in Robolectric's package manager: "com.example.mono" has a monochrome layer and
 * "com.example.plain" has none. The style name picks among the Monochrome, Default and Adaptive
 * results.
 */
package io.karn.grid.repository

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppIconRepositoryTest {
    /**
     * The test runs on a plain Application, per the Config annotation.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Registers the package with the shadow package manager and gives it the icon, which the
     * repository then reads.
     */
    private fun install(packageName: String, icon: AdaptiveIconDrawable) {
        shadowOf(context.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply { this.packageName = packageName }
        })
        shadowOf(context.packageManager).setApplicationIcon(packageName, icon)
    }

    @Test
    fun resolvesEachSystemStyleFromTheAppsIconLayers() {
        // The three-argument AdaptiveIconDrawable takes background, foreground and monochrome
        // layers. The two-argument one on the next line has no monochrome layer.
        install("com.example.mono", AdaptiveIconDrawable(ColorDrawable(Color.RED), ColorDrawable(Color.WHITE), ColorDrawable(Color.BLACK)))
        install("com.example.plain", AdaptiveIconDrawable(ColorDrawable(Color.BLUE), ColorDrawable(Color.WHITE)))

        // The monochrome layer is present, so the monochrome style yields AppIcon.Monochrome.
        assertTrue(AppIconRepository.getIconForPackage(context, "com.example.mono", "android.monochrome") is AppIcon.Monochrome)
        // Without a monochrome layer the pack has no icon for the app, and the plain icon stands in.
        assertNull(AppIconRepository.findIcon(context, "com.example.plain", "android.monochrome"))
        assertTrue(AppIconRepository.getIconForPackage(context, "com.example.plain", "android.monochrome") is AppIcon.Default)

        // The background color comes from the icon's ColorDrawable background: blue.
        val withBackground = AppIconRepository.getIconForPackage(context, "com.example.plain", "android.adaptive_with_background")
        assertEquals(Color.BLUE, (withBackground as AppIcon.Adaptive).backgroundColor)
        // The plain adaptive style carries no background color.
        assertNull((AppIconRepository.getIconForPackage(context, "com.example.plain", "android.adaptive") as AppIcon.Adaptive).backgroundColor)
    }
}
