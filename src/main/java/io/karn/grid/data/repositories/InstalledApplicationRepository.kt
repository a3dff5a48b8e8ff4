package io.karn.grid.data.repositories

import io.karn.grid.data.model.InstalledApplication
import kotlinx.coroutines.flow.Flow

interface InstalledApplicationRepository {
    val allApps: Flow<List<InstalledApplication>>

    /** The apps that are not hidden. */
    val allVisibleApps: Flow<List<InstalledApplication>>
}
