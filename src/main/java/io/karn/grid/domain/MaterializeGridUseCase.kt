/*
 * Builds the grid's live tile list from the stored rows and the current column count; a change to
 * either recomputes it. Rows inside a folder and rows that extend past the last column are
 * dropped. Each remaining row becomes the typed model for its type string. hasLoaded turns true on
 * the first computed list and is never reset.
 */
package io.karn.grid.domain

import android.net.Uri
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.gridlayout.packOffset
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemFormat
import io.karn.grid.model.GridItemKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json
import io.karn.grid.data.model.GridItem as StoredGridItem

/**
 * Turns the stored items into the grid's tiles: the ones outside a folder that fit the column
 * count, each with its format decoded. A row that can't be read is left out.
 */
class MaterializeGridUseCase(
    private val jsonSerializer: Json,
    gridItemRepository: GridItemRepository,
    scope: CoroutineScope,
    tileColumnCount: StateFlow<Int>,
) {
    /**
     * Only visibleItems' onEach writes this; hasLoaded exposes it read-only.
     */
    private val loaded = MutableStateFlow(false)

    /** False until the stored items have been read once. */
    val hasLoaded: StateFlow<Boolean> = loaded

    /**
     * Example: with 4 columns, a tile at x 3 with width 2 ends at 5 > 4 and is hidden, while x 2
     * with width 2 ends at 4 and is shown. Eagerly starts collecting in scope straight away. The
     * initial empty list does not set loaded, so a caller can tell "not read yet" from "no tiles".
     */
    val visibleItems: StateFlow<List<GridItem>> =
        combine(gridItemRepository.items, tileColumnCount) { items, columns ->
            items.filter { it.parent == null && it.x + it.cellSize.width <= columns }.mapNotNull(::materialize)
        }
            .onEach { loaded.value = true }
            .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * runCatching turns any exception thrown while decoding the row, such as an unknown size id or
     * malformed format JSON, into null, so one bad row does not break the whole list.
     */
    private fun materialize(item: StoredGridItem): GridItem? = runCatching {
        val uri = Uri.parse(item.uri)
        val offset = packOffset(item.cell)
        val size = GridItemKt.convertFromStableId(item.size)
        // A null format column, which rows from before the version 3 migration have, leaves the
        // tile's format null.
        val format = item.format?.let { jsonSerializer.decodeFromString(GridItemFormat.serializer(), it) }
        // An unknown type string falls to the else branch and yields null, so the row is dropped.
        when (item.type) {
            StoredGridItem.TYPE_APP -> GridItem.App(item.uuid, item.label, item.packageName, uri, offset, size, item.parent, format)
            StoredGridItem.TYPE_FOLDER -> GridItem.Folder(item.uuid, item.label, item.packageName, uri, offset, size, item.parent, format)
            StoredGridItem.TYPE_SHORTCUT -> GridItem.Shortcut(item.uuid, item.label, item.packageName, uri, offset, size, item.parent, format)
            StoredGridItem.TYPE_WIDGET -> GridItem.Widget(item.uuid, item.label, item.packageName, uri, offset, size, item.parent, format)
            else -> null
        }
    }.getOrNull()
}
