package io.karn.grid.core.designsystem.theme

/**
 * Design values that Material's theme has no slot for; [radius] is the tile corner radius in dp.
 */
data class DesignConfig(val radius: Int = 2)
