/*
 * Builds the assistant screen as one full-height column: a scrolling area at the top, then a
 * horizontally scrolling row of action chips, then a search row. The data object supplies the
 * summary lines, the two-factor codes and the parcel tracking numbers shown in these areas.
 * Confirm calls the caller's callback, and the code and tracking chips copy their values to the
 * system clipboard. RippleOutAngledSquares draws the pulsing outlined-square graphic above the
 * greeting, and its animation runs independently of the rest of the screen.
 */
package io.karn.grid.feature.assistant

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.karn.grid.R
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.SimpleButtonWithIcon
import io.karn.grid.domain.assistant.ResolvedAssistantUseCaseData
import io.karn.grid.ext.OverscrollConsumerNestedScrollConnection
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun AssistantLayout(
    modifier: Modifier,
    data: ResolvedAssistantUseCaseData,
    onConfirm: () -> Unit
) {
    // Captured here during composition so the click lambdas below can reach the clipboard service
    // later, outside composition.
    val context = LocalContext.current
    // The status bar, navigation bar and IME insets are applied once on the outer column, so the
    // action and search rows sit above the keyboard when it opens.
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this column only the height left after the two rows below are measured,
        // so only this area scrolls and the rows stay pinned at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(
                modifier = Modifier.size(16.dp)
            )
            // Takes 40% of the width and is kept square, so the Canvas inside gets equal width and
            // height, and minDimension equals either side.
            Box(
                modifier = Modifier
                    .fillMaxWidth(.4f)
                    .aspectRatio(1f),
                contentAlignment = Alignment.Center
            ) {
                RippleOutAngledSquares()
            }

            Text(
                text = "Hi, I'm Spark!"
            )

            Spacer(
                modifier = Modifier.size(16.dp)
            )

            // Each summary string gets its own Text, left-aligned even though the column centers
            // its children; an empty list shows only the greeting.
            data.summary.forEach {
                Text(
                    text = it,
                    modifier = Modifier.align(Alignment.Start)
                )
            }
        }

        // Horizontal scroll lets the chips overflow the screen width. The nested scroll connection
        // is attached before the scroll so it sees scroll deltas from this row.
        Row(
            modifier = Modifier
                .nestedScroll(OverscrollConsumerNestedScrollConnection)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SimpleButtonWithIcon(
                onClick = onConfirm,
                contentColor = MaterialTheme.colors.surface,
                icon = R.drawable.ic_fluent_cube_sync_24_regular
            ) {
                Paragraph(
                    text = "Confirm",
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            // Only the first two entries get chips, so a third code is never shown. Each entry is
            // a pair, and its second element carries the code.
            data.twoFactorCodes.take(2).forEach {
                SimpleButtonWithIcon(
                    onClick = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java)
                        clipboard?.setPrimaryClip(ClipData.newPlainText("code", it.second.code))
                    },
                    contentColor = MaterialTheme.colors.surface,
                    icon = R.drawable.ic_fluent_copy_28_regular
                ) {
                    Paragraph(
                        text = it.second.code,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }

            // Unlike the codes, every tracking number gets a chip, so a long list widens the row's
            // scroll range.
            data.parcelTrackingNumbers.forEach {
                SimpleButtonWithIcon(
                    onClick = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java)
                        clipboard?.setPrimaryClip(ClipData.newPlainText("tracking number", it.second.trackingNumber))
                    },
                    contentColor = MaterialTheme.colors.surface,
                    icon = R.drawable.ic_fluent_box_24_regular
                ) {
                    Paragraph(
                        text = "Track: ${it.second.trackingNumber}",
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }

            SimpleButtonWithIcon(
                onClick = {},
                contentColor = MaterialTheme.colors.surface,
                icon = R.drawable.ic_fluent_channel_add_28_regular
            ) {
                Paragraph(
                    text = "Favorite",
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

        }


        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
        ) {
            // These states are remembered inside this Row. They survive recomposition but are lost
            // when the layout leaves composition.
            val active = remember { mutableStateOf(false) }
            val focusRequester = remember(::FocusRequester)
            val lazyListState = rememberLazyListState()
            // Destructuring the MutableState yields the current value and its setter, which are
            // passed to SearchBar as a value and a change callback.
            val (searchQuery, onSearchQueryChange) = remember { mutableStateOf("") }

            SearchBar(
                Modifier,
                active,
                focusRequester,
                lazyListState,
                searchQuery,
                onSearchQueryChange
            )
        }

    }
}

@Composable
fun RippleOutAngledSquares() {

    // A 2000 ms tween fades alpha from 1 to 0.5 and back again (RepeatMode.Reverse) for as long as
    // this composable is shown.
    val infiniteTransition = rememberInfiniteTransition()
    val alphaAnim by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    val color = MaterialTheme.colors.primary

    Canvas(modifier = Modifier.fillMaxSize()) {
        // Side of the innermost square. The Box above is square, so this equals both the width and
        // the height of the canvas.
        val baseSide = size.minDimension * 1f
        val squareCount = 4

        // With a zero angle, cos is 1 and sin is 0, so rotate returns each corner unchanged and
        // the squares stay axis-aligned.
        val angle = 0f
        val angleRad = Math.toRadians(angle.toDouble()).toFloat()

        val centerX = size.width / 2
        val centerY = size.height / 2
        val rotationCenter = Offset(centerX, centerY)

        for (i in 0 until squareCount) {
            // Scales run 1, 1.25, 1.5 and 1.75, so on a 100 px canvas the sides are 100, 125, 150
            // and 175 px. All but the first extend past the canvas edges, because drawing here is
            // not clipped.
            val scale = 1f + (i * 0.25f)
            val side = baseSide * scale
            val half = side / 2

            // Rotated corners around center
            fun rotate(point: Offset): Offset {
                val dx = point.x - rotationCenter.x
                val dy = point.y - rotationCenter.y
                return Offset(
                    rotationCenter.x + (dx * cos(angleRad) - dy * sin(angleRad)),
                    rotationCenter.y + (dx * sin(angleRad) + dy * cos(angleRad))
                )
            }

            // The corners go top-left, top-right, bottom-right, bottom-left around the shared
            // center, so the path traces the outline without crossing itself.
            val p1 = rotate(Offset(centerX - half, centerY - half))
            val p2 = rotate(Offset(centerX + half, centerY - half))
            val p3 = rotate(Offset(centerX + half, centerY + half))
            val p4 = rotate(Offset(centerX - half, centerY + half))

            val path = Path().apply {
                moveTo(p1.x, p1.y)
                lineTo(p2.x, p2.y)
                lineTo(p3.x, p3.y)
                lineTo(p4.x, p4.y)
                close()
            }

            // Alpha fades outward as alphaAnim·(4−i)/4. At full pulse the squares get 1, 0.75, 0.5
            // and 0.25; at the 0.5 trough they get 0.5, 0.375, 0.25 and 0.125. The 2 px stroke
            // draws outlines only.
            drawPath(
                path = path,
                color = color.copy(alpha = alphaAnim * (squareCount - i) / squareCount),
                style = Stroke(width = 2f)
            )
        }
    }
}
