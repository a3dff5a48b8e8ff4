/*
 * Builds the item list for a grid layout: items() turns each element into a GridLayoutItem, taking
 * its key, offset and size from the given lambdas, and wraps content so the element is passed as
 * its last argument.
 */
package io.karn.grid.gridlayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Stable
class GridLayoutScope {
    val items = mutableListOf<GridLayoutItem>()

    fun items(
        items: List<Any>,
        key: (Any?) -> Any,
        offset: (Any) -> IntOffset,
        size: (Any) -> IntSize,
        content: @Composable GridLayoutItemScope.(Any?, Any) -> Unit
    ) {
        // Clearing first means each call replaces the list rather than extending it, so a second
        // items call drops the earlier items.
        this.items.clear()
        this.items.addAll(
            items.map {
                GridLayoutItem(
                    key.invoke(it),
                    offset.invoke(it),
                    size.invoke(it),
                ) { scope, arg ->
                    content.invoke(scope, arg, it)
                }
            }
        )
    }

}
