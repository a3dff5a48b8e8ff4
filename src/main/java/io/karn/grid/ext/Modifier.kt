package io.karn.grid.ext

import androidx.compose.ui.Modifier

/**
 * Appends the modifier built by [block] only when [condition] holds.
 */
fun Modifier.thenIf(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) then(Modifier.block()) else this
