/*
 * Context helpers that ask the package manager and LauncherApps about other apps: whether an app
 * is installed or handles an intent, whether this app is the default home app, starting an
 * uninstall, and reading shortcuts. Both shortcut readers go through one private query, which
 * returns an empty list when the service is missing or the call is refused.
 */
package io.karn.grid.ext

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.os.Process
import androidx.core.content.ContextCompat
import io.karn.grid.model.ShortcutInfoItem

/**
 * getPackageInfo throws NameNotFoundException for an unknown package; that is the only exception
 * mapped to false.
 */
fun Context.isInstalled(packageName: String): Boolean =
    try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

/** Whether [packageName] has an activity that handles [intent]. */
fun Context.canResolveActivityForIntent(intent: Intent, packageName: String): Boolean =
    packageManager.queryIntentActivities(Intent(intent).setPackage(packageName), 0).isNotEmpty()

/** Whether this app is the home app Android opens. */
val Context.isDefaultLauncher: Boolean
    get() = packageManager.resolveActivity(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        PackageManager.MATCH_DEFAULT_ONLY,
    )?.activityInfo?.packageName == packageName

/** Asks Android to uninstall the app. */
fun Context.uninstallApp(packageName: String) {
    // NEW_TASK lets the uninstall screen start even when this Context is not an activity.
    startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * The app's shortcuts, as LauncherApps lists them to the default launcher; none when the launcher
 * may not read them.
 */
fun Context.getShortcuts(packageName: String): List<ShortcutInfoItem> =
    queryShortcuts(this, packageName, null).map { ShortcutInfoItem(it.id, it.shortLabel?.toString().orEmpty(), it.`package`) }

/**
 * Without JvmName this function and the extension would both compile to getShortcuts(Context,
 * String) and clash on the JVM.
 */
@JvmName("getShortcutsOf")
fun getShortcuts(context: Context, packageName: String): List<ShortcutInfoItem> = context.getShortcuts(packageName)

/**
 * Looks up one shortcut by id. Returns null when no shortcut matches or the query is refused.
 */
fun getShortcut(context: Context, packageName: String, shortcutId: String): ShortcutInfo? =
    queryShortcuts(context, packageName, listOf(shortcutId)).firstOrNull()

private fun queryShortcuts(context: Context, packageName: String, ids: List<String>?): List<ShortcutInfo> {
    // A missing LauncherApps service gives an empty list instead of a crash.
    val launcherApps = ContextCompat.getSystemService(context, LauncherApps::class.java) ?: return emptyList()
    // ids of null sets no id filter, so all of the package's dynamic, manifest and pinned
    // shortcuts are returned.
    val query = LauncherApps.ShortcutQuery()
        .setPackage(packageName)
        .setShortcutIds(ids)
        .setQueryFlags(
            LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED,
        )
    // Queries for the current user only. A null result, a SecurityException or an
    // IllegalStateException each become an empty list.
    return try {
        launcherApps.getShortcuts(query, Process.myUserHandle()).orEmpty()
    } catch (e: SecurityException) {
        emptyList()
    } catch (e: IllegalStateException) {
        emptyList()
    }
}
