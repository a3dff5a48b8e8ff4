/*
 * Saves a copy of the given app with only its hidden flag replaced, writing straight to the
 * repository's DAO.
 */
package io.karn.grid.ui

import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.repository.InstalledAppRepositoryImpl

fun MainViewModel.toggleAppVisibility(app: InstalledApplication, isHidden: Boolean) {
    (applicationRepository as InstalledAppRepositoryImpl).applicationDao.insert(
        InstalledApplication(
            id = app.id,
            label = app.label,
            packageName = app.packageName,
            className = app.className,
            isSystemApp = app.isSystemApp,
            isHidden = isHidden,
        ),
    )
}
