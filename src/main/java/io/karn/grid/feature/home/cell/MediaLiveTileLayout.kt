/*
 * Draws a media-style grid cell as three layers stacked from the top-start corner. The bottom
 * layer is an optional full-size cropped image, loaded asynchronously through Coil from the pair's
 * second value. Over it sits a bold caption built from the pair's first value, on a translucent
 * background that fills the cell. On top, when showLabel is set, the item's label is drawn at the
 * bottom-start corner.
 */
package io.karn.grid.feature.home.cell

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import io.karn.grid.core.designsystem.ext.textColorFor
import io.karn.grid.model.GridItem

@Composable
fun MediaLiveTileLayout(
    pair: Pair<AnnotatedString, Any?>?,
    color: Color,
    showLabel: Boolean,
    item: GridItem,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The image is drawn only when the second value is non-null. A null pair or a null first
        // value still renders the caption layer, just with empty text.
        if (pair?.second != null) {
            val painter = rememberAsyncImagePainter(pair.second)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Keyed on the text alone, so the bold string is rebuilt only when that text changes. A
        // null first value produces an empty string rather than failing.
        val annotatedString = remember(pair?.first) {
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    pair?.first?.let { append(it) }
                }
            }
        }

        // Derived from textColorFor(color) at 36% alpha and recomputed only when color changes.
        // The caption text itself is drawn in color, over this tinted layer.
        val transparentBg = remember(color) { textColorFor(color).copy(alpha = 0.36f) }
        // The extra 12dp of bottom padding keeps the caption off the strip where the one-line
        // label is drawn.
        Text(
            text = annotatedString,
            modifier = Modifier
                .fillMaxSize()
                .background(transparentBg)
                .padding(4.dp)
                .padding(bottom = 12.dp),
            color = color,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.caption,
        )
        // The label is a single ellipsized line, so long labels never push into the caption area.
        if (showLabel) {
            Text(
                text = item.label,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(4.dp),
                color = color,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}
