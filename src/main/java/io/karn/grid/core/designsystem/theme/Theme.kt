/*
 * Wraps content in a Material theme picked by darkTheme, with optional primary and primary-variant
 * overrides whose colour changes animate over 200 ms. The radius sets the medium corner shape and
 * is also passed down in a DesignConfig through LocalDesignConfig.
 */
package io.karn.grid.core.designsystem.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val ThemeLight =
    lightColors(
        primary = Color(0xFF1F58F1),
        background = Color(0xFFFCFCFC),
        surface = Color(0xFFF5F5F5),
    )

private val ThemeDark =
    darkColors(
        primary = Color(0xFF1F58F1),
        background = Color.Black,
        surface = Color(0xFF1D1E23),
    )

@Composable
fun DefaultTheme(
    darkTheme: Boolean = false,
    primaryColor: Color? = null,
    primaryVariantColor: Color? = null,
    radius: Int = 2,
    content: @Composable () -> Unit,
) {
    // One spec is shared by all three animated colours, so switching darkTheme or an override
    // fades them together rather than snapping.
    val animationSpec = tween<Color>(durationMillis = 200)
    val baseTheme = if (darkTheme) ThemeDark else ThemeLight
    CompositionLocalProvider(LocalDesignConfig provides DesignConfig(radius)) {
        // A null override falls back to the base palette; for example, primaryColor = null keeps
        // 0xFF1F58F1. Background is animated too, so toggling darkTheme fades it to Color.Black.
        MaterialTheme(
            colors =
                baseTheme.copy(
                    primary = animateColorAsState(primaryColor ?: baseTheme.primary, animationSpec).value,
                    primaryVariant = animateColorAsState(
                        primaryVariantColor ?: baseTheme.primaryVariant,
                        animationSpec,
                    ).value,
                    background = animateColorAsState(baseTheme.background, animationSpec).value,
                ),
            typography = typography,
            shapes = MaterialTheme.shapes.copy(
                medium = RoundedCornerShape(radius.dp),
            ),
        ) {
            // Read back from MaterialTheme so the Surface paints the animated background, not the
            // raw base palette value.
            val colors = MaterialTheme.colors
            Surface(
                color = colors.background,
            ) {
                content()
            }
        }
    }
}
