/*
 * Lists the tiles whose format overrides the theme, meaning the format is set and differs from a
 * default GridItemFormat(). Tapping a tile opens its TileOptions sheet through the grid action in
 * LocalOnGridAction. The list is worked out again from viewModel.gridItems on each recomposition.
 */
package io.karn.grid.feature.personalization

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Banner
import io.karn.grid.core.designsystem.component.TextOption
import io.karn.grid.feature.main.ActiveBottomSheetContent
import io.karn.grid.feature.main.LocalOnGridAction
import io.karn.grid.feature.settings.SheetTitle
import io.karn.grid.model.GridItemFormat
import io.karn.grid.ui.MainViewModel

/**
 * The tiles whose format overrides the theme (colour, alpha or icon pack); each opens its options.
 */
@Composable
fun TileOverridesListLayout(viewModel: MainViewModel, onBackClick: () -> Unit) {
    // This can be null. In that case the safe call below makes taps do nothing.
    val gridAction = LocalOnGridAction.current
    val items by viewModel.gridItems.collectAsState()
    // An item counts as overridden only if its format is not null and not equal to
    // GridItemFormat(). An item whose format equals the default is left out.
    val overridden = items.filter { it.format != null && it.format != GridItemFormat() }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        SheetTitle("Tile overrides", onBackClick)
        // The banner appears only when the list is empty, and forEach then draws no rows.
        if (overridden.isEmpty()) Banner(message = "No tile overrides the theme yet.")
        overridden.forEach { item ->
            TextOption(label = item.label) { gridAction?.onShowBottomSheet(ActiveBottomSheetContent.TileOptions(item)) }
        }
    }
}
