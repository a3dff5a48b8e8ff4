package io.karn.grid.feature.home.cell

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemSize
import io.karn.grid.ui.component.TextClockInterop

/**
 * Clock tile showing the time as `hh:mm`, with the item's label in the
 * bottom-start corner when [showLabels] is set.
 */
@Composable
fun ClockLiveTileLayout(
    item: GridItem,
    textColor: Color,
    showLabels: Boolean,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Pixel offset handed to the clock, growing with the tile size.
        val labelOffsetPx = with(density) {
            // With no else branch, this when only compiles while every GridItemSize value has an
            // offset here. Tiny tiles get none.
            when (item.size) {
                GridItemSize.TINY -> 0
                // roundToPx scales by screen density: 16.dp is 32 px at density 2.0 and 44 px at
                // 2.75.
                GridItemSize.REGULAR -> 16.dp.roundToPx()
                GridItemSize.WIDE -> 24.dp.roundToPx()
            }
        }

        TextClockInterop(
            this,
            textColor,
            4,
            labelOffsetPx,
            "hh:mm",
            1,
        )

        if (showLabels) {
            // Drawn after the clock, so the label sits on top where they overlap; a single
            // ellipsized line keeps it in the corner.
            Text(
                text = item.label,
                color = textColor,
                style = MaterialTheme.typography.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(4.dp)
                    .align(Alignment.BottomStart),
            )
        }
    }
}
