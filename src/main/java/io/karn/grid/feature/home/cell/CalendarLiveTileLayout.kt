/*
 * Draws the content of a calendar live tile inside a grid cell, switching between two layouts
 * depending on whether the events list is empty. With no events, a date block (day name over month
 * and day) sits at the bottom-left and an optional icon sits at the bottom-right. With events, the
 * first event's text and a count of the rest fill the tile, a weekday-and-day row sits at the
 * bottom-right, and the item label may appear at the bottom-left. Dates are formatted from the
 * time value TextClock passes to its lambda. Both the formatted dates and the event text are
 * remembered.
 */
package io.karn.grid.feature.home.cell

import android.text.format.DateFormat
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemSize
import io.karn.grid.repository.AppIcon
import io.karn.grid.ui.component.TextClock
import kotlin.Pair

@Composable
fun CalendarLiveTileLayout(
    events: List<Pair<AnnotatedString, Any?>>,
    item: GridItem,
    textColor: Color,
    icon: AppIcon?,
    iconFilter: ColorFilter?,
    showIcon: Boolean,
) {
    // The Box fills the cell, and each child places itself with its own align modifier, so the
    // children can overlap in the corners.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (events.isEmpty()) {
            // The lambda's time value and locale flag are both keys of the remembered date strings
            // below, so the strings are formatted again only when one of them, or the tile size,
            // changes.
            TextClock { longVal, isDefaultLocale ->
                // Tiny tiles get the full day and month names, larger ones the short forms.
                val dateArr = remember(item.size, longVal, isDefaultLocale) {
                    // Both patterns put an underscore between the day part and the month part so
                    // that split yields two pieces; for example "EEE_MMM d" can give "Mon_Jan 5",
                    // which splits into ["Mon", "Jan 5"].
                    when (item.size) {
                        GridItemSize.TINY -> {
                            DateFormat.format(
                                "EEEE_MMMM d", longVal
                            ).split("_")
                        }
                        else -> {
                            DateFormat.format(
                                "EEE_MMM d", longVal
                            ).split("_")
                        }
                    }
                }

                // Indexing assumes the split produced at least two pieces, which both patterns
                // above provide.
                val dayStart = dateArr[0]
                val dayEnd = dateArr[1]

                Column(
                    modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 0.dp)
                        .align(Alignment.BottomStart),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = dayStart,
                        style = MaterialTheme.typography.caption,
                        color = textColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The "tnum" font feature requests tabular figures, so every digit takes the
                    // same width.
                    Text(
                        text = dayEnd,
                        style = MaterialTheme.typography.h4.copy(
                            fontWeight = FontWeight.Normal, fontFeatureSettings = "tnum"
                        ),
                        color = textColor,
                        maxLines = 1,
                        overflow = TextOverflow.Visible,
                    )
                }
            }

            // This icon is independent of showIcon; it appears whenever an icon is supplied, sized
            // to 20% of the box height, kept square by aspectRatio and anchored bottom-right.
            if (icon != null)
                Image(
                    bitmap = icon.bitmap,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxHeight(0.2f)
                        .aspectRatio(1f)
                        .align(Alignment.BottomEnd),
                    contentScale = icon.contentScale,
                    colorFilter = iconFilter
                )
        } else {
            // First event in bold, followed by a count of the remaining ones.
            val bodyText = remember(events) {
                buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(events.first().first)
                    }
                    // With three events the text reads as the bold first event followed by a line
                    // "... 2 more"; with one event only the bold text appears.
                    if (events.size > 1) append("\n... ${events.size - 1} more")
                }
            }

            // This text fills the whole box, so the date row and label below are drawn over its
            // lower part, with ellipsis trimming any overflow.
            Text(
                text = bodyText,
                color = textColor,
                style = MaterialTheme.typography.caption,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp),
                overflow = TextOverflow.Ellipsis,
            )

            // "EE_dd" gives a short weekday and a zero-padded day of month; for example "Mon_05"
            // destructures into "Mon" and "05".
            TextClock { longVal, _ ->
                val (dayStart, dayEnd) = remember(longVal,) {
                    DateFormat.format(
                        "EE_dd",
                        longVal
                    ).split("_")
                }

                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .padding(4.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    Text(
                        text = dayStart,
                        maxLines = 1,
                        color = textColor,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.caption
                    )

                    Spacer(modifier = Modifier.size(4.dp))

                    // The height reuses the h4 font size's number as dp, so the box is sized to
                    // the type size in dp; the 2dp bottom padding lifts it slightly within the
                    // row.
                    Text(
                        text = dayEnd,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = textColor,
                        style = MaterialTheme.typography.h4.copy(
                            fontWeight = FontWeight.Normal, fontFeatureSettings = "tnum"
                        ),
                        modifier = Modifier
                            .padding(bottom = 2.dp)
                            .height(MaterialTheme.typography.h4.fontSize.value.dp)
                    )
                }
            }

            // The label shares the bottom edge with the bottom-right date row, and it is hidden on
            // TINY tiles or when showIcon is false.
            if (showIcon && item.size != GridItemSize.TINY) {
                Text(
                    text = item.label,
                    color = textColor,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }
}
