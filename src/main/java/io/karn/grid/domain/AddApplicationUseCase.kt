/*
 * Pins an installed app to the grid. A free cell is reserved in the in-memory grid state at once,
 * on the caller's thread. An explicit launcher intent is then built and serialised into the tile's
 * uri, and the row is inserted in scope.
 */
package io.karn.grid.domain

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import io.karn.grid.data.model.GridItem
import io.karn.grid.data.model.InstalledApplication
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.GridState
import io.karn.grid.model.GridItemSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Pins an app as a 2x2 tile at the first vacant cell; its uri is the app's launch intent.
 */
class AddApplicationUseCase(
    val scope: CoroutineScope,
    val gridStateFlow: StateFlow<GridState>,
    private val gridItemRepository: GridItemRepository,
) {
    operator fun invoke(application: InstalledApplication): Job {
        val size = GridItemSize.REGULAR.toIntSize()
        val uuid = newUuid()
        // The claim happens before launch, so two quick adds get different cells. It throws
        // IllegalStateException when no area is free, before any row is written.
        val cell = gridStateFlow.value.claimCellFor(uuid, size)
        // MAIN plus LAUNCHER with an explicit component targets exactly this activity.
        val launchIntent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(application.packageName, application.className))
        // URI_INTENT_SCHEME writes the whole intent as a string, which the row keeps in its uri
        // column.
        val item = newGridItem(
            uuid, GridItem.TYPE_APP, application.label, application.packageName,
            Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)), cell, size,
        )
        // The returned Job completes once the row is stored.
        return scope.launch { gridItemRepository.insert(item) }
    }
}
