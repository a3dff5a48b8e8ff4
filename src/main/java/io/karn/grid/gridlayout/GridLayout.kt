/*
 * Measures and places grid items through a LazyLayout. A derived state builds the item list from
 * the newest content lambda. Each measure pass computes the cell size from the width and writes it
 * into the state. Each item is then measured at a fixed pixel size from its cell span and placed
 * where the state's placement animator puts it.
 */
package io.karn.grid.gridlayout

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import io.karn.grid.feature.pro.LauncherCallback
import kotlin.math.roundToInt

/**
 * Lays [content]'s items out on a grid of [columns] square cells as wide as the layout; it is as
 * tall as its lowest item.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GridLayout(
    modifier: Modifier,
    state: GridLayoutState,
    columns: Int,
    content: GridLayoutScope.() -> Unit,
) {
    // rememberUpdatedState lets the derived state read the newest content lambda without being
    // rebuilt on each recomposition.
    val latestContent = rememberUpdatedState(content)
    val items = remember(state) {
        derivedStateOf {
            // Builds the items and hands them to the placement animator (the measure step).
            @Suppress("UNCHECKED_CAST")
            LauncherCallback(latestContent, state, state.cellSize, state.inputScope.draggedKey, 2).invoke() as List<GridLayoutItem>
        }
    }
    val itemProvider = remember(state) { GridLayoutItemProvider(state.inputScope, items) }

    LazyLayout(itemProvider = { itemProvider }, modifier = modifier) { constraints ->
        val cellSize = constraints.maxWidth / columns.toFloat()
        state.cellSize.floatValue = cellSize
        val placeables = items.value.mapIndexed { index, item ->
            val width = (item.size.width * cellSize).roundToInt()
            val height = (item.size.height * cellSize).roundToInt()
            item.key to measure(index, Constraints.fixed(width, height))
        }
        // The height in rows is the lowest item edge. An item at y=3 with height 2 gives 5 rows,
        // or 1350px at 270px cells. An empty list gives 0.
        val rows = items.value.maxOfOrNull { it.offset.y + it.size.height } ?: 0
        layout(constraints.maxWidth, (rows * cellSize).roundToInt()) {
            placeables.forEach { (key, itemPlaceables) ->
                val position = state.placementAnimator.positionOf(key)
                itemPlaceables.forEach { it.place(position) }
            }
        }
    }
}
