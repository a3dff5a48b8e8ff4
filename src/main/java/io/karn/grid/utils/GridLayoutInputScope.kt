package io.karn.grid.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * The grid's drag input, shared by all its items: which item is dragged and how far.
 */
class GridLayoutInputScope {
    val draggedKey = mutableStateOf<Any?>(null)

    var dragOffset by mutableStateOf(Offset.Zero)
}
