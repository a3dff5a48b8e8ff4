package io.karn.grid.gridlayout

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.karn.grid.utils.GridLayoutInputScope

/**
 * One item of a grid layout: its cell, its size in cells and what it draws.
 */
class GridLayoutItem(
    val key: Any,
    val offset: IntOffset,
    val size: IntSize,
    val content: @Composable (GridLayoutItemScope, Any) -> Unit,
)

/**
 * What an item's content knows of the grid: its own key, and the grid's drag input.
 */
class GridLayoutItemScope(val name: Any, val gridLayoutInputScope: GridLayoutInputScope) {
    val isDragged: Boolean
        get() = gridLayoutInputScope.draggedKey.value == name
}
