package io.karn.grid.ui.layouts

import androidx.compose.ui.geometry.Offset
import io.karn.grid.model.GridItem

/**
 * What a tile's gestures do: a tap, a long press released in place, a drag after a long press,
 * and the remove button the tile shows while it is edited.
 */
interface GridItemActionHandler {
    fun onClick(item: GridItem) {}

    fun onLongClick(item: GridItem) {}

    fun onDrag(item: GridItem, dragAmount: Offset) {}

    fun onDragEnd(item: GridItem) {}

    fun onRemove(item: GridItem) {}

    /** For tiles that only show themselves, such as previews. */
    object NoOp : GridItemActionHandler
}
