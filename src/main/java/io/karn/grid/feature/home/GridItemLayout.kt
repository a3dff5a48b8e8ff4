/*
 * Renders one grid tile and turns raw pointer input into click, long-click, drag and drag-end
 * calls on actionHandler. The tile colour comes from the provider first, then the item's stored
 * colour with its percent alpha, then the theme's primaryVariant. Dragging here is only visual:
 * while draggedItem holds this tile's uuid, the tile is offset by dragOffsetProvider and drawn
 * above its siblings. Moving the tile is left to the handler.
 */
package io.karn.grid.feature.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.karn.grid.R
import io.karn.grid.core.designsystem.ext.textColorFor
import io.karn.grid.core.designsystem.theme.LocalDesignConfig
import io.karn.grid.model.GridItem
import io.karn.grid.ui.layouts.GridItemActionHandler

/**
 * One tile: its background in the item's own colour and alpha (or the theme's tile colour), the
 * theme's corner radius, and the gestures [actionHandler] answers. [content] gets the colour that
 * reads on the tile. While [draggedItem] names this tile it follows [dragOffsetProvider] above the
 * others; while [isEditing] it shows a remove button.
 */
@Composable
fun GridItemLayout(
    modifier: Modifier,
    tileColorProvider: () -> Color?,
    dragOffsetProvider: () -> IntOffset,
    item: GridItem,
    draggedItem: State<Any?>,
    scale: Float,
    actionHandler: GridItemActionHandler,
    isEditing: Boolean,
    content: @Composable BoxScope.(textColor: Color) -> Unit,
) {
    val format = item.format
    // Example: a stored tileColor with tileColorAlpha 40 gets alpha 0.4, and a missing alpha
    // counts as 100, fully opaque. A non-null provider colour wins over both.
    val tileColor = tileColorProvider()
        ?: format?.tileColor?.let { Color(it).copy(alpha = (format.tileColorAlpha ?: 100) / 100f) }
        ?: MaterialTheme.colors.primaryVariant
    // Compared with the uuid, so draggedItem has to hold the dragged tile's uuid, not the item.
    val isDragged = draggedItem.value == item.uuid

    // The offset lambda reads dragOffsetProvider during placement, so drag motion moves the tile
    // without recomposing it.
    Box(
        modifier = modifier
            .offset { if (isDragged) dragOffsetProvider() else IntOffset.Zero }
            .zIndex(if (isDragged) 1f else 0f)
            .graphicsLayer {
                // Scaling in the graphics layer leaves the measured size alone, so neighbouring
                // tiles do not shift.
                scaleX = scale
                scaleY = scale
            }
            .clip(RoundedCornerShape(LocalDesignConfig.current.radius.dp))
            .background(tileColor)
            .pointerInput(item, actionHandler) {
                // Each pass handles one whole gesture. pointerInput's keys, item and
                // actionHandler, restart the loop when either of them changes.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Null means the pointer lifted or was consumed before the long-press timeout.
                    val longPress = awaitLongPressOrCancellation(down.id)
                    if (longPress == null) {
                        // Only a clean lift counts as a click. A gesture cancelled some other way,
                        // such as one consumed by a scrolling parent, ends with no callback.
                        if (currentEvent.changes.all { it.changedToUp() }) actionHandler.onClick(item)
                        return@awaitEachGesture
                    }
                    // Tells a long press released in place apart from a drag.
                    var moved = false
                    drag(longPress.id) {
                        moved = true
                        // positionChange is the movement since the previous event, so onDrag
                        // receives small steps, not the total offset.
                        actionHandler.onDrag(item, it.positionChange())
                        // Consuming each change keeps parents such as the pager from scrolling
                        // during the drag.
                        it.consume()
                    }
                    // A long press with no movement is a long click; any movement ends as a drag
                    // instead.
                    if (moved) actionHandler.onDragEnd(item) else actionHandler.onLongClick(item)
                }
            },
    ) {
        // content gets black or white, chosen by the tile colour's luminance, so text stays
        // readable on it.
        content(tileColor.textColorFor())

        if (isEditing) {
            // The remove button takes its own clicks, separate from the tile's gesture loop, and
            // is tinted with the same readable colour.
            Image(
                painter = painterResource(R.drawable.ic_fluent_dismiss),
                contentDescription = "Remove",
                colorFilter = ColorFilter.tint(tileColor.textColorFor()),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(20.dp)
                    .clickable { actionHandler.onRemove(item) },
            )
        }
    }
}
