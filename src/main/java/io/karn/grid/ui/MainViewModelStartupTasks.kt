package io.karn.grid.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import io.karn.grid.helpers.analytics
import io.karn.grid.repository.AppIconRepository
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import java.io.File

/** How many apps a first start pins. */
private const val DEMO_TILE_COUNT = 4

/**
 * Tags the user with their subscription ("early_access", "pro", or none).
 */
internal fun setProperty(subscriptionType: String?) {
    analytics.setUserProperty("subscription_type", subscriptionType)
}

/**
 * Keeps the icon machinery in step with the settings (chosen icon pack, saved icon overrides) and
 * every installed app's icon ready in the icon cache.
 */
internal suspend fun MainViewModel.cacheAppScreenshots(context: Context) {
    combine(allApplications, selectedIconPack, manualIconOverrides, AppIconRepository.changeKey) { apps, iconPack, overrides, _ ->
        AppIconRepository.iconPackProviderPackage = iconPack
        AppIconRepository.manualIconOverrides.putAll(overrides)
        apps to iconPack
    }.collectLatest { (apps, iconPack) ->
        apps.forEach { AppIconRepository.getIconForPackage(context, it.packageName, iconPack) }
    }
}

/**
 * Keeps the last captured home screen in the cache folder, and brings it back on the next start,
 * so there is a screenshot to share before the home screen is captured again.
 */
internal suspend fun MainViewModel.cacheHomeScreenScreenshot(context: Context) {
    val file = File(context.cacheDir, "home_screen.png")
    BitmapFactory.decodeFile(file.path)?.let { homeScreenScreenshot.compareAndSet(null, it.asImageBitmap()) }
    homeScreenScreenshot.filterNotNull().collectLatest { screenshot ->
        file.outputStream().use { screenshot.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * On a first start, with nothing ever pinned, fills the empty grid with the first few apps so the
 * home screen doesn't open blank.
 */
internal suspend fun materializeDemo(model: MainViewModel, context: Context) {
    model.hasLoadedGridItems.first { it }
    val apps = model.allVisibleApplications.first { it.isNotEmpty() }
    if (model.gridItems.value.isNotEmpty() || model.firstItemPin.value) return
    apps.filter { it.packageName != context.packageName }.take(DEMO_TILE_COUNT).forEach { model.addApplicationUseCase(it).join() }
    model.firstItemPin.value = true
}
