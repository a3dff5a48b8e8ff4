/*
 * Builds an accent color picker: a hex code field that shows and edits the current color, above a
 * wrapping grid of preset swatches and an optional clear button. SelectAccentColor shows a null
 * color as the theme primary in the field but passes the raw null to the swatches. All choices go
 * through the same onCustomAccentColorSelect callback, where null means clear. The field keeps its
 * own text state keyed on the incoming color, so a new color from the caller replaces whatever is
 * typed.
 */
package io.karn.grid.feature.personalization

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import io.karn.grid.core.designsystem.common.TwoItemRow
import io.karn.grid.core.designsystem.ext.textColorFor
import io.karn.grid.core.designsystem.theme.AccentColor
import io.karn.grid.ext.thenIf

import java.util.regex.Pattern

@Composable
fun AccentColorVisualizer(
    currentColor: Int,
    canEdit: Boolean,
    onCustomAccentColorSelect: (Int?) -> Unit
) {
    // The text resets whenever currentColor changes. The 0xFFFFFF mask drops the alpha byte, and
    // %06X zero-pads, so 0xFF0000FF becomes "0000FF".
    val (hexString, setHexString) = remember(currentColor) {
        mutableStateOf(String.format("%06X", (0xFFFFFF and Color(currentColor).toArgb())))
    }
    // Tracks focus only so the border below can switch to the primary color while the field is
    // being edited.
    val hasFocus = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Lets a tap anywhere on the row focus the text field, because the clickable modifier is only
    // added when canEdit is true.
    val requester = remember { FocusRequester() }

    TwoItemRow(
        Modifier
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(4.dp))
            .thenIf(canEdit) { clickable { requester.requestFocus() } }
            .padding(8.dp),
        "Accent color",
        if (!canEdit) "Tap colors below to change" else "Tap to override with hex code",
        false,
        secondItem = {
            Row(
                Modifier
                    .background(MaterialTheme.colors.surface, MaterialTheme.shapes.small)
                    .clip(MaterialTheme.shapes.small)
                    .border(
                        1.dp,
                        if (hasFocus.value) MaterialTheme.colors.primary else MaterialTheme.colors.surface,
                        MaterialTheme.shapes.small
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start

            ) {
                val onSurface = MaterialTheme.colors.onSurface
                // The style is rebuilt only when onSurface changes. The "#" prefix and the field
                // share it so both render in the same monospace font.
                val style = remember(onSurface) {
                    TextStyle.Default.copy(color = onSurface, fontFamily = FontFamily.Monospace)
                }

                // The "#" label doubles as a preview swatch: its background is the current color
                // at 85% alpha.
                Text(
                    "#",
                    color = MaterialTheme.colors.primary.textColorFor(),
                    modifier = Modifier
                        .alpha(0.85f)
                        .background(Color(currentColor))
                        .size(32.dp)
                        .wrapContentSize(Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = style
                )
                // The field is disabled when canEdit is false, so the hex code can then only be
                // read.
                BasicTextField(
                    value = hexString,
                    onValueChange = remember(setHexString, onCustomAccentColorSelect) {
                        { string: String ->
                            val stripped = string.uppercase()
                            // The uppercased input must be zero to six hex digits. Anything else,
                            // such as "G" or a seventh digit, is ignored, so the text stays as it
                            // was. An empty string passes, which lets the user delete everything.
                            val p = Pattern.compile("^[0-9A-F]{0,6}$")
                            if (p.matcher(stripped).matches()) {
                                // Any valid partial entry is shown, but a color is only emitted
                                // once parsing succeeds.
                                setHexString(stripped)
                                val color = try {
                                    // Color.parseColor accepts "#RRGGBB" and "#AARRGGBB", so with
                                    // at most six digits only a complete six-digit code parses.
                                    // "#FF00" or "#" throws, while "#FF0000" yields opaque red.
                                    Color(AndroidColor.parseColor("#$stripped"))
                                } catch (e: Exception) {
                                    // Unspecified marks a failed parse, so incomplete input never
                                    // reaches the callback.
                                    Color.Unspecified
                                }

                                if (color != Color.Unspecified) {
                                    // Passes a full ARGB int with alpha 0xFF, for example -65536
                                    // for FF0000.
                                    onCustomAccentColorSelect(color.toArgb())
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .width(IntrinsicSize.Min)
                        .focusRequester(requester)
                        .onFocusChanged(remember { { f -> hasFocus.value = f.isFocused } }),
                    enabled = canEdit,
                    textStyle = style,
                    maxLines = 1,
                    cursorBrush = SolidColor(MaterialTheme.colors.onSurface)
                )
            }
        }
    )
}

/**
 * Hex code field for the accent color above a grid of preset accent colors.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SelectAccentColor(
    currentColor: Int?,
    hasActiveSubscription: Boolean,
    allowClear: Boolean,
    onCustomAccentColorSelect: (Int?) -> Unit
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null color is shown as the theme primary, and editing is gated on
        // hasActiveSubscription.
        AccentColorVisualizer(
            currentColor ?: MaterialTheme.colors.primary.toArgb(),
            hasActiveSubscription,
            onCustomAccentColorSelect
        )

        // Rows break after six items, matching the 0.16 size fraction each button requests.
        FlowRow(
            Modifier.padding(horizontal = 12.dp),
            maxItemsInEachRow = 6,
            overflow = FlowRowOverflow.Clip
        ) {
            // Each preset's click lambda is remembered per color and callback, so it is only
            // recreated when one of them changes.
            AccentColor.entries.forEach { accentColor ->
                OutlinedButton(
                    onClick = remember(onCustomAccentColorSelect, accentColor) {
                        { onCustomAccentColorSelect(accentColor.color) }
                    },
                    modifier = Modifier
                        .fillMaxSize(0.16f)
                        .padding(4.dp)
                        .aspectRatio(1F),
                    shape = MaterialTheme.shapes.small,
                    border = BorderStroke(
                        2.dp,
                        if (currentColor == null || currentColor != accentColor.color) {
                            // No border unless this preset's ARGB int equals currentColor exactly.
                            // A hex code typed to match a preset therefore also highlights that
                            // preset.
                            Color.Transparent
                        } else {
                            // The selection border is onBackground at 42% alpha blended over the
                            // swatch's own color, so it contrasts with every preset.
                            MaterialTheme.colors.onBackground
                                .copy(alpha = 0.42f)
                                .compositeOver(Color(accentColor.color))
                        }
                    ),
                    colors = ButtonDefaults.outlinedButtonColors(
                        backgroundColor = Color(accentColor.color)
                    )
                ) {}
            }

            // The clear button sends null, which resets to no accent color. The visualizer then
            // falls back to the theme primary.
            if (allowClear) {
                OutlinedButton(
                    onClick = remember(onCustomAccentColorSelect) {
                        { onCustomAccentColorSelect(null) }
                    },
                    modifier = Modifier
                        .fillMaxSize(0.16f)
                        .padding(4.dp)
                        .aspectRatio(1F),
                    shape = MaterialTheme.shapes.small,
                    border = BorderStroke(
                        2.dp,
                        if (currentColor == null) {
                            // The clear button is highlighted only when no accent color is set,
                            // which mirrors the preset highlight rule.
                            LocalContentColor.current
                                .copy(alpha = 0.42f)
                                .compositeOver(MaterialTheme.colors.surface)
                        } else {
                            // Transparent whenever any color is set, including one entered as a
                            // hex code.
                            Color.Transparent
                        }
                    ),
                    colors = ButtonDefaults.outlinedButtonColors(
                        backgroundColor = MaterialTheme.colors.surface,
                        contentColor = LocalContentColor.current
                    ),
                    contentPadding = PaddingValues()
                ) {
                    // contentPadding is zero, so the 24dp icon sits centered in the square button
                    // without extra insets.
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = "Clear accent color",
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
    }
}
