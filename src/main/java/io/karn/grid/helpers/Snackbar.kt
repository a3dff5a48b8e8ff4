/*
 * Shows at most one snackbar from a SnackbarHostState and dismisses it once a timeout has passed.
 * The timeout comes from SnackbarDuration, adjusted by the platform accessibility manager when one
 * is present. Calling dismiss clears currentSnackbarData, which recomposes this host and removes
 * the snackbar.
 */
package io.karn.grid.helpers

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.LocalAccessibilityManager
import kotlinx.coroutines.delay

@Composable
fun SnackbarHost(
    state: SnackbarHostState,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarData) -> Unit = { Snackbar(it) },
) {
    val currentSnackbarData = state.currentSnackbarData
    val accessibilityManager = LocalAccessibilityManager.current
    // The effect is keyed on the data, so a new snackbar cancels the old delay and starts a fresh
    // timer.
    LaunchedEffect(currentSnackbarData) {
        if (currentSnackbarData != null) {
            val duration =
                currentSnackbarData.duration.toMillis(
                    currentSnackbarData.actionLabel != null,
                    accessibilityManager,
                )
            // Indefinite maps to Long.MAX_VALUE, so this delay does not end in practice and only
            // an outside dismiss removes the snackbar.
            delay(duration)
            currentSnackbarData.dismiss()
        }
    }

    // show only one Snackbar at maximum, ignore all other calls if the Snackbar is already
    // displayed (currentSnackbarData != null)
    currentSnackbarData?.let {
        Column(
            modifier =
                modifier,
        ) {
            snackbar(it)
        }
    }
}

/**
 * For example, Short with an action passes 2000 to calculateRecommendedTimeoutMillis with
 * containsControls true. With a null manager, 2000 is returned unchanged.
 */
fun SnackbarDuration.toMillis(
    hasAction: Boolean,
    accessibilityManager: AccessibilityManager?,
) = when (this) {
    SnackbarDuration.Indefinite -> Long.MAX_VALUE
    SnackbarDuration.Long -> 7000L
    SnackbarDuration.Short -> 2000L
}.let { original ->
    accessibilityManager?.calculateRecommendedTimeoutMillis(
        original,
        containsIcons = true,
        containsText = true,
        containsControls = hasAction,
    ) ?: original
}
