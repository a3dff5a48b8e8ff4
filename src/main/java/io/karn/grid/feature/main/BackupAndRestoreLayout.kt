/*
 * Draws a rounded card with a header row and two tappable option rows, and hands every tap
 * straight to the caller's callbacks. The header pairs a title with a dismiss icon wired to
 * onDismiss, while the two rows call export and import. The only thing kept across recompositions
 * is one remembered interaction source, so the caller decides what each action does and when the
 * card goes away.
 */
package io.karn.grid.feature.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R
import io.karn.grid.core.designsystem.common.TwoItemRow
import io.karn.grid.core.designsystem.component.Subtitle

@Composable
fun BackupAndRestoreLayout(export: () -> Unit, import: () -> Unit, onDismiss: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 7.dp),
        shape = RoundedCornerShape(3.dp),
        color = MaterialTheme.colors.surface
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // weight(1f) lets the title take all the spare width, which pushes the dismiss
                // icon to the end of the row.
                Subtitle("Backup and restore", modifier = Modifier.weight(1f))
                // Remembered so the dismiss icon keeps one interaction source across
                // recompositions, and the unbounded ripple below reads its press state from it.
                val interactionSource =
                    remember {
                        MutableInteractionSource()
                    }
                // The icon has no content description, so accessibility services get no label for
                // the dismiss action; tapping it only calls onDismiss.
                Image(
                    painter = painterResource(id = R.drawable.ic_fluent_dismiss),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .size(20.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = ripple(
                                bounded = false,
                                radius = 50.dp,
                                color = MaterialTheme.colors.onBackground.copy(alpha = .1f)
                            ),
                            onClick = onDismiss
                        ),
                    colorFilter = ColorFilter.tint(MaterialTheme.colors.onBackground)
                )
            }

            // Modifier order matters here. The outer padding sits outside the background, so the
            // margin stays untinted. clip comes before clickable, so the ripple is cut to the
            // rounded corners. The last 8dp padding lies inside the clickable area and enlarges
            // the touch target. The empty trailing lambda leaves the row's end slot blank.
            TwoItemRow(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .background(MaterialTheme.colors.background, RoundedCornerShape(3.dp))
                    .clip(RoundedCornerShape(4.dp))
                    .clickable {
                        export()
                    }
                    .padding(8.dp),
                title = "Create backup",
                subtitle = "Export existing Grid layout"
            ) {
            }

            Spacer(modifier = Modifier.size(8.dp))

            // Uses the same chain as the backup row; only the labels and the callback differ, so a
            // style change must be made in both.
            TwoItemRow(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .background(MaterialTheme.colors.background, RoundedCornerShape(3.dp))
                    .clip(RoundedCornerShape(4.dp))
                    .clickable {
                        import()
                    }
                    .padding(8.dp),
                title = "Restore backup",
                subtitle = "Import existing Grid layout"
            ) {
            }

            // Gives the card space at the bottom, since the rows carry only horizontal padding.
            Spacer(modifier = Modifier.size(16.dp))
        }
    }
}
