/*
 * Exposes a design configuration to composables, defaulting to a fresh DesignConfig when none is
 * provided.
 */
package io.karn.grid.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf

internal val LocalDesignConfig = staticCompositionLocalOf {
    DesignConfig()
}
