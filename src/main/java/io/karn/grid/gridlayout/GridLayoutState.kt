package io.karn.grid.gridlayout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.IntOffset
import io.karn.grid.utils.GridLayoutInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A grid layout's state: the size of a cell in pixels, the drag input and the animator that moves
 * items to their cells.
 */
class GridLayoutState(scope: CoroutineScope) {
    val cellSize = mutableFloatStateOf(0f)
    val inputScope = GridLayoutInputScope()
    val placementAnimator = PlacementAnimator(scope)
}

@Composable
fun rememberGridLayoutState(): GridLayoutState {
    val scope = rememberCoroutineScope()
    return remember { GridLayoutState(scope) }
}

/**
 * Slides an item from where it was placed to its new cell; a new item, and the dragged one, take
 * their place at once.
 */
class PlacementAnimator(private val scope: CoroutineScope) {
    private val positions = HashMap<Any, Animatable<IntOffset, *>>()

    fun onMeasured(items: List<GridLayoutItem>, draggedKey: Any?, cellSize: Float) {
        // Before the first measure the cell size isn't known yet.
        if (cellSize <= 0f) return
        items.forEach { item ->
            val target = IntOffset((item.offset.x * cellSize).toInt(), (item.offset.y * cellSize).toInt())
            val position = positions.getOrPut(item.key) { Animatable(target, IntOffset.VectorConverter) }
            if (position.targetValue != target) {
                scope.launch { if (item.key == draggedKey) position.snapTo(target) else position.animateTo(target) }
            }
        }
        positions.keys.retainAll(items.map { it.key }.toSet())
    }

    /** Where the item is drawn now. */
    fun positionOf(key: Any): IntOffset = positions[key]?.value ?: IntOffset.Zero
}
