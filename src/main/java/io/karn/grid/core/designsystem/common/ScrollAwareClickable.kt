package io.karn.grid.core.designsystem.common

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/**
 * A click that a scroll gesture does not trigger: clickable waits out the scroll before it
 * reports a press.
 */
fun Modifier.scrollAwareClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, onClick = onClick)
