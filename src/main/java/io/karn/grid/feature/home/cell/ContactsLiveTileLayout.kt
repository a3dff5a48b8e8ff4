/*
 * Draws the contacts live tile: up to four contact names from contactsState, one caption line
 * each, stacked from the top-left corner, with the item's label pinned to the bottom-left corner
 * when showLabels is set. The names and the label share one Box, so both are laid out over the
 * same tile area. Every text uses textColor, keeps to a single line and ends long text with an
 * ellipsis.
 */
package io.karn.grid.feature.home.cell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.karn.grid.model.GridItem
import io.karn.grid.service.ContactsState

/**
 * The contacts tile: the user's starred contacts by name, with the item's label at the bottom.
 */
@Composable
fun ContactsLiveTileLayout(
    contactsState: ContactsState,
    item: GridItem,
    showLabels: Boolean,
    textColor: Color,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.padding(4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Only the first four contacts are shown, in list order. Six contacts show the first
            // four, two contacts show two, and an empty list shows no names, leaving only the
            // label if labels are on.
            contactsState.contacts.take(4).forEach {
                Text(
                    text = it.name,
                    color = textColor,
                    style = MaterialTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The label is aligned to the bottom of the Box on its own, so it stays at the bottom edge
        // whatever the number of names above it.
        if (showLabels) {
            Text(
                text = item.label,
                color = textColor,
                style = MaterialTheme.typography.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 4.dp, vertical = 2.dp),
            )
        }
    }
}
