/*
 * Mirrors the device's launcher activities, except this app's own, into the installed-application
 * table. The constructor runs one sync and registers a LauncherApps callback on the main looper.
 * Every package event in that callback starts another sync. Each sync reads the stored rows,
 * rebuilds a row per activity, deletes the ids no longer present and inserts the rebuilt rows.
 */
package io.karn.grid.repository

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import androidx.core.content.ContextCompat
import io.karn.grid.data.GridItemDao
import io.karn.grid.data.InstalledApplicationDao
import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.data.repositories.InstalledApplicationRepository
import io.karn.grid.ext.singleIoWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Keeps the launchable apps the package manager reports in the database: synced once at start and
 * again whenever LauncherApps reports a package change. A hidden app stays hidden across syncs.
 */
class InstalledAppRepositoryImpl(
    private val context: Context,
    val applicationDao: InstalledApplicationDao,
    private val gridItemDao: GridItemDao,
) : InstalledApplicationRepository {
    private val scope = CoroutineScope(Dispatchers.singleIoWorker)

    override val allApps: Flow<List<InstalledApplication>> = applicationDao.all()

    override val allVisibleApps: Flow<List<InstalledApplication>> = applicationDao.allVisible()

    init {
        sync()
        // Every callback ignores which package changed and resyncs the whole list. When
        // LauncherApps is unavailable, no callback is registered and only the first sync runs.
        ContextCompat.getSystemService(context, LauncherApps::class.java)?.registerCallback(
            object : LauncherApps.Callback() {
                override fun onPackageRemoved(packageName: String, user: UserHandle) = sync()
                override fun onPackageAdded(packageName: String, user: UserHandle) = sync()
                override fun onPackageChanged(packageName: String, user: UserHandle) = sync()
                override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = sync()
                override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = sync()
            },
            Handler(Looper.getMainLooper()),
        )
    }

    fun sync() {
        scope.launch {
            val packageManager = context.packageManager
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // The hidden ids are read before the query so they can be copied onto the rebuilt
            // rows.
            val hidden = applicationDao.snapshot().filter { it.isHidden }.map { it.id }.toSet()
            val installed = packageManager.queryIntentActivities(launcherIntent, 0)
                .map { it.activityInfo }
                .filter { it.packageName != context.packageName }
                .map {
                    // The id is the flattened component name, so two launcher activities of one
                    // app become separate rows with separate hidden flags.
                    val id = ComponentName(it.packageName, it.name).flattenToString()
                    InstalledApplication(
                        id = id,
                        label = it.loadLabel(packageManager).toString(),
                        packageName = it.packageName,
                        className = it.name,
                        isSystemApp = (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                        isHidden = id in hidden,
                    )
                }
            // Stored ids missing from the query are removed. Example: stored {a, b, c} and queried
            // {a, c, d} deletes b, and the insert then covers a, c and d.
            val removed = applicationDao.snapshot().map { it.id } - installed.map { it.id }.toSet()
            // The delete call is skipped when nothing was removed.
            if (removed.isNotEmpty()) applicationDao.delete(removed)
            applicationDao.insert(*installed.toTypedArray())
        }
    }
}
