/*
 * Draws a preview of one grid item by placing the normal grid cell layout inside a padded box
 * whose height is capped at 96dp and whose width follows the item's size. The tile color comes
 * from the item's format, with the theme's primary variant as fallback. The cell gets constant
 * arguments, a no-op action handler and empty notification and contacts state, so it renders
 * without live data.
 */
package io.karn.grid.feature.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.karn.grid.feature.home.cell.AppLayout
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemSize
import io.karn.grid.service.ContactsState
import io.karn.grid.service.NotificationsState
import io.karn.grid.ui.layouts.GridItemActionHandler

@Composable
fun TilePreview(
    modifier: Modifier,
    selectedItem: GridItem,
    textColor: Color,
) {
    val primaryVariant = MaterialTheme.colors.primaryVariant

    val tileColor = remember(selectedItem.format) {
        // Alpha is stored as a percentage, so 40 becomes 0.4f; a missing format or alpha gives 1f,
        // fully opaque.
        val alpha = (selectedItem.format?.tileColorAlpha ?: 100) / 100f
        selectedItem.format?.tileColor?.let { Color(it).copy(alpha = alpha) } ?: primaryVariant
    }

    // Wide items preview at twice the width of their height.
    val aspectRatio = when (selectedItem.size) {
        GridItemSize.TINY, GridItemSize.REGULAR -> 1f
        // With the 96dp height cap, a wide preview can reach 192dp across. The when is exhaustive,
        // so adding a size value fails compilation until it is handled here.
        GridItemSize.WIDE -> 2f
    }

    Box(
        modifier = modifier
            .padding(top = 16.dp, bottom = 16.dp)
            .heightIn(max = 96.dp)
            .aspectRatio(aspectRatio),
        contentAlignment = Alignment.TopStart,
    ) {
        // Remembered so the same handler instance is passed on every recomposition.
        val handler = remember { GridItemActionHandler.NoOp }

        GridItemLayout(
            Modifier,
            { null },
            { IntOffset.Zero },
            selectedItem,
            rememberUpdatedState(null),
            1f,
            handler,
            false,
        ) { _ ->
            val notifs = remember {
                // Built once per preview, with all flags false, an empty map or list and
                // do-nothing callbacks, so AppLayout receives state that holds no data.
                NotificationsState(
                    false,
                    false,
                    false,
                    false,
                    SnapshotStateMap(),
                    {},
                    {},
                )
            }
            val contacts = remember {
                ContactsState(
                    false,
                    false,
                    false,
                    emptyList(),
                    {},
                    {},
                )
            }
            AppLayout(
                selectedItem,
                textColor,
                notifs,
                contacts,
                true,
            )
        }
    }
}
