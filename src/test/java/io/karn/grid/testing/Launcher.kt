/*
 * Shared test helpers bound to the running MainApplication. installLauncherApp registers a
 * launchable app with the shadow package manager. appTile builds the GridItem a stored app tile
 * would be, with a launch URI naming the same activity installLauncherApp registers. launchHome
 * stores the given tiles and onboarding flags before starting MainActivity as the home app, so the
 * activity reads them on its first start.
 */
package io.karn.grid.testing

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.IntentFilter
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.data.model.GridItem
import io.karn.grid.feature.main.MainActivity
import io.karn.grid.repository.SettingsDataStore
import io.karn.grid.ui.MainApplication
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Read afresh on each access, so each test gets the application Robolectric made for it.
 */
val app: MainApplication
    get() = ApplicationProvider.getApplicationContext()

/** Registers a launchable app with the package manager, as an installed app would be. */
fun installLauncherApp(packageName: String, label: String) {
    // The label is set on both the activity and its application info, so a lookup through either
    // finds it.
    val activity = ActivityInfo().apply {
        this.packageName = packageName
        name = "$packageName.MainActivity"
        nonLocalizedLabel = label
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        exported = true
    }
    // The component names the same "<package>.MainActivity" class that appTile puts in its launch
    // intent.
    val component = ComponentName(packageName, activity.name)
    shadowOf(app.packageManager).apply {
        addOrUpdateActivity(activity)
        // The MAIN action with the LAUNCHER category is what a query for launchable activities
        // matches.
        addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

/** A stored app tile for [packageName] at ([x], [y]). */
fun appTile(uuid: String, label: String, packageName: String, x: Int = 0, y: Int = 0) = GridItem(
    uuid = uuid,
    type = GridItem.TYPE_APP,
    label = label,
    packageName = packageName,
    uri = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(ComponentName(packageName, "$packageName.MainActivity")).toUri(Intent.URI_INTENT_SCHEME),
    x = x,
    y = y,
    size = 1,
)

/**
 * Stores [tiles], turns the permission onboarding off (as after a first start) and starts the
 * launcher as Android starts the home app.
 */
fun launchHome(vararg tiles: GridItem): ActivityScenario<MainActivity> {
    // Blocking makes sure the tiles and flags are stored before the activity starts.
    runBlocking {
        app.gridItemRepository.insert(*tiles)
        // Both onboarding prompts are turned off and the pinned-item flag is set.
        SettingsDataStore(app).edit {
            it[booleanPreferencesKey("show_notifications_onboarding")] = false
            it[booleanPreferencesKey("show_contacts_onboarding")] = false
            it[booleanPreferencesKey("has_pinned_at_least_one_item")] = true
        }
    }
    // Marked with CATEGORY_HOME and aimed explicitly at MainActivity.
    val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
    return ActivityScenario.launch(home)
}
