/*
 * Supplies a lazy layout with items from a State list, matching entries by key. Each item's
 * content is found through derived state, and a GridLayoutItemScope is rebuilt whenever the
 * matched item changes. itemCount, getKey and getIndex all read the list's current value on every
 * call.
 */
package io.karn.grid.gridlayout

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import io.karn.grid.utils.GridLayoutInputScope

data class GridLayoutItemProvider(
    private val gridLayoutInputScope: GridLayoutInputScope,
    private val items: State<List<GridLayoutItem>>,
) : LazyLayoutItemProvider {
    @Composable
    override fun Item(index: Int, key: Any) {

        // Remembered per key, the derived state reruns the lookup whenever items.value changes.
        val itemWrapper = remember(key1 = key){
            derivedStateOf {
                items.value.find { it.key == key }
            }
        }

        val scope = remember(key1 = itemWrapper.value){
            GridLayoutItemScope(name = key , gridLayoutInputScope = gridLayoutInputScope)
        }

        // When no entry has this key, nothing is drawn.
        itemWrapper.value?.content?.invoke(scope, key)

    }

    override val itemCount: Int
        get() = items.value.size

    override fun getKey(index: Int): Any {
        return items.value[index].key
    }

    override fun getIndex(key: Any): Int {
        // Returns -1 when the key is absent.
        return items.value.indexOfFirst { it.key == key }
    }

}
