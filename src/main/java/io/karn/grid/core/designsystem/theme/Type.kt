// DefaultTextStyle and withDefaultFontFamily are internal to compose-material.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.karn.grid.core.designsystem.theme

import androidx.compose.material.DefaultTextStyle
import androidx.compose.material.Typography
import androidx.compose.material.withDefaultFontFamily
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import io.karn.grid.R

/**
 * Regular and bold faces of one family: weight Bold picks the bold file, and other weights go to
 * font matching. Only the h1 to h6 overrides below set this family, so subtitle, body, button,
 * caption and overline stay on FontFamily.Default.
 */
private val family = FontFamily(
    Font(R.font.miriam_libre_regular),
    Font(R.font.miriam_libre_bold, FontWeight.Bold),
)

/**
 * Each style given here is merged over its Material default, so only the fields it sets replace
 * default values. For example, h5 ends up as Bold at 20.sp in this family with 0.05em spacing, and
 * it keeps lineHeight 24.sp from defaultH5. Likewise body1 changes its size from 16.sp to 14.sp
 * and its lineHeight from 24.sp to 16.sp, while its Normal weight is unchanged.
 */
val typography = typographyFromDefaults(
    h1 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
        letterSpacing = 0.13.em,
    ),
    h2 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
    ),
    h3 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
        letterSpacing = 0.13.em,
    ),
    h4 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
        lineHeight = 40.sp,
    ),
    h5 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
        fontSize = 20.sp,
        letterSpacing = 0.05.em,
    ),
    h6 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = family,
        fontSize = 16.sp,
    ),
    subtitle1 = TextStyle(
        fontWeight = FontWeight.Medium,
        lineHeight = 22.sp
    ),
    subtitle2 = TextStyle(
        fontWeight = FontWeight.W500,
    ),
    body1 = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.016.em,
    ),
    body2 = TextStyle(
        fontWeight = FontWeight.Normal,
        lineHeight = 16.sp
    ),
    button = TextStyle(
        fontWeight = FontWeight.Bold
    ),
    caption = TextStyle(
        fontSize = 12.sp,
        lineHeight = 12.sp,
        letterSpacing = 0.02.em,
    ),
    overline = TextStyle(
        lineHeight = 16.sp,
        letterSpacing = 0.02.em,
    )
)

/**
 * Generates a [Typography] from the Material default styles on the default [FontFamily],
 * merging in the given [TextStyle]s where specified.
 * @param body1 [TextStyle] for body 1
 */
fun typographyFromDefaults(
    h1: TextStyle? = null,
    h2: TextStyle? = null,
    h3: TextStyle? = null,
    h4: TextStyle? = null,
    h5: TextStyle? = null,
    h6: TextStyle? = null,
    subtitle1: TextStyle? = null,
    subtitle2: TextStyle? = null,
    body1: TextStyle? = null,
    body2: TextStyle? = null,
    button: TextStyle? = null,
    caption: TextStyle? = null,
    overline: TextStyle? = null,
): Typography {
    // This is the fallback family for every default style. It applies only where a style has no
    // family of its own.
    val defaultFontFamily =  FontFamily.Default
    // Every default below is copied from this library style, so any attribute it sets that is not
    // overridden here carries into the result. Access to it depends on the file-level suppression.
    val default = DefaultTextStyle
    // The negative spacing here is in sp. The h1 override above replaces it with 0.13em, because
    // the merge takes the specified spacing from the argument whatever its unit.
    val defaultH1 = default.copy(
        fontSize = 96.sp,
        fontWeight = FontWeight.Light,
        letterSpacing = (-1.5).sp,
        lineHeight = 112.sp
    )
    val defaultH2 = default.copy(
        fontSize = 60.sp,
        fontWeight = FontWeight.Light,
        letterSpacing = (-0.5).sp,
        lineHeight = 72.sp
    )
    // The explicit 0.0.sp spacing is a specified value, so it stays in place unless an override
    // sets its own spacing.
    val defaultH3 = default.copy(
        fontSize = 48.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.0.sp,
        lineHeight = 56.sp
    )
    val defaultH4 = default.copy(
        fontSize = 34.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.25.sp,
        lineHeight = 36.sp
    )
    val defaultH5 = default.copy(
        fontSize = 24.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.0.sp,
        lineHeight = 24.sp
    )
    // The h6 override above sets only weight, family and 16.sp size. The 0.15.sp spacing and 24.sp
    // lineHeight from here therefore survive.
    val defaultH6 = default.copy(
        fontSize = 20.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.15.sp,
        lineHeight = 24.sp
    )
    val defaultSubtitle1 = default.copy(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.15.sp,
        lineHeight = 24.sp
    )
    val defaultSubtitle2 = default.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.1.sp,
        lineHeight = 24.sp
    )
    val defaultBody1 = default.copy(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp
    )
    val defaultBody2 = default.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.25.sp,
        lineHeight = 20.sp
    )
    val defaultButton = default.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 1.25.sp,
        lineHeight = 16.sp
    )
    // The caption override sets lineHeight 12.sp, which replaces the 16.sp here. Its Normal weight
    // is untouched, since the override gives no weight.
    val defaultCaption = default.copy(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.4.sp,
        lineHeight = 16.sp
    )
    // The overline override sets only lineHeight 16.sp, equal to this value, and spacing 0.02em.
    // So its size stays 10.sp and its weight stays Normal.
    val defaultOverline = default.copy(
        fontSize = 10.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 1.5.sp,
        lineHeight = 16.sp
    )
    // Each slot is built in two steps, in order. First the fallback family is filled in, then the
    // caller's style is merged on top, so a family set in the override wins. A null override makes
    // merge return the default unchanged. For example, subtitle1 passes no family, so it stays on
    // FontFamily.Default, while Medium and 22.sp replace Normal and 24.sp.
    return Typography(
        h1 = defaultH1.withDefaultFontFamily(defaultFontFamily).merge(h1),
        h2 = defaultH2.withDefaultFontFamily(defaultFontFamily).merge(h2),
        h3 = defaultH3.withDefaultFontFamily(defaultFontFamily).merge(h3),
        h4 = defaultH4.withDefaultFontFamily(defaultFontFamily).merge(h4),
        h5 = defaultH5.withDefaultFontFamily(defaultFontFamily).merge(h5),
        h6 = defaultH6.withDefaultFontFamily(defaultFontFamily).merge(h6),
        subtitle1 = defaultSubtitle1.withDefaultFontFamily(defaultFontFamily).merge(subtitle1),
        subtitle2 = defaultSubtitle2.withDefaultFontFamily(defaultFontFamily).merge(subtitle2),
        body1 = defaultBody1.withDefaultFontFamily(defaultFontFamily).merge(body1),
        body2 = defaultBody2.withDefaultFontFamily(defaultFontFamily).merge(body2),
        button = defaultButton.withDefaultFontFamily(defaultFontFamily).merge(button),
        caption = defaultCaption.withDefaultFontFamily(defaultFontFamily).merge(caption),
        overline = defaultOverline.withDefaultFontFamily(defaultFontFamily).merge(overline)
    )
}
