/*
 * Embeds a platform TextClock in Compose. The factory configures the view once with layout,
 * alignment, formats, tabular digits, uniform auto-sizing and the bundled font. The update block
 * then reapplies colour, padding and height on each recomposition.
 */
package io.karn.grid.ui.component

import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextClock
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import io.karn.grid.R

/**
 * AndroidView wrapper around `android.widget.TextClock`.
 *
 * `format` is bound to both of TextClock's formats; the view's height is
 * 60% of the scope's maximum height.
 */
@Composable
fun TextClockInterop(
    scope: BoxWithConstraintsScope,
    textColor: Color,
    textAlignment: Int,
    paddingPx: Int,
    format: String,
    maxLines: Int,
) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            TextClock(ctx).apply {
                // format, maxLines and textAlignment are read only when the view is created;
                // update does not reapply them.
                layoutParams =
                    ViewGroup.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                gravity = Gravity.CENTER
                setMaxLines(maxLines)
                setTextAlignment(textAlignment)
                // Setting the same pattern for both modes makes the shown text independent of the
                // device's 24-hour setting.
                setFormat12Hour(format)
                setFormat24Hour(format)
                // Height is 60% of the scope's maximum height, truncated, so 1000 px gives 600 and
                // 333 px gives 199.
                height = (scope.constraints.maxHeight * .6f).toInt()
                // Tabular figures — equal-width digits.
                fontFeatureSettings = "tnum"
                // From API 27 the TextView method is called directly; below it auto-sizing is set
                // only if the view implements AutoSizeableTextView, and otherwise it stays off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                } else if (this is AutoSizeableTextView) {
                    (this as AutoSizeableTextView).setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                }
                // If getFont yields null, the view keeps its default typeface.
                ResourcesCompat.getFont(ctx, R.font.miriam_libre_regular)?.let {
                    setTypeface(it)
                }
            }
        },
        update = { view ->
            view.setTextColor(textColor.toArgb())
            view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            view.height = (scope.constraints.maxHeight * .6f).toInt()
        },
    )
}
