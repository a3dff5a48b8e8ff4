/*
 * Draws a radio button on a Canvas as an outline ring plus an inner dot whose radius animates over
 * 100 ms. A non-null onClick makes it selectable, with an unbounded ripple and a minimum touch
 * size. A null onClick leaves it as a passive indicator with neither.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val RadioButtonRippleRadius = 24.dp
private val RadioButtonPadding = 2.dp
private val RadioButtonSize = 18.dp
private val RadioRadius = RadioButtonSize / 2
private val RadioButtonDotSize = 12.dp
private val RadioStrokeWidth = 2.dp

@androidx.compose.runtime.Composable
fun RadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors =
        RadioButtonDefaults.colors(
            unselectedColor = MaterialTheme.colors.onSurface,
            selectedColor = MaterialTheme.colors.onSurface,
        ),
) {
    // Targets 6dp (half the 12dp dot) when selected and 0dp when not, so the dot grows in on
    // select and shrinks away on deselect.
    val dotRadius: Dp by
    animateDpAsState(
        targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = 100),
        label = "DpAnimation",
    )
    val radioColor = colors.radioColor(enabled, selected)

    val selectableModifier =
        if (onClick != null) {
            Modifier.selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = RadioButtonRippleRadius),
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick,
            )
        } else {
            Modifier
        }
    // The enlarged touch target is added only when the button is clickable, so a display-only
    // radio keeps its small padded footprint.
    val minimumModifier =
        if (onClick != null) {
            Modifier.minimumInteractiveComponentSize()
        } else {
            Modifier
        }

    Canvas(
        modifier
            .then(minimumModifier)
            .then(selectableModifier)
            .wrapContentSize(Alignment.Center)
            .padding(RadioButtonPadding)
            .requiredSize(RadioButtonSize)
    ) {
        // Outer ring, plus the animated inner dot when selected.
        val strokeWidth = RadioStrokeWidth.toPx()
        // The stroke is centred on the path, so the radius is reduced by half the stroke width.
        // For example, 9dp minus 1dp puts the centre at 8dp, and the 2dp stroke then spans 7dp to
        // 9dp, inside the box.
        drawCircle(radioColor.value, RadioRadius.toPx() - strokeWidth / 2, style = Stroke(strokeWidth))
        // The dot is skipped at 0dp. When fully shown, its radius is 6dp minus 1dp, which is 5dp.
        if (dotRadius > 0.dp) {
            drawCircle(radioColor.value, dotRadius.toPx() - strokeWidth / 2, style = Fill)
        }
    }
}
