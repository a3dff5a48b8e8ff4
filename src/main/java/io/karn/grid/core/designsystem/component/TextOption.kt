/*
 * Renders a one-line option row: a label filling the free width, optional trailing content, and a
 * rounded row that is clickable while enabled.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.common.scrollAwareClickable

@Composable
fun TextOption(
	label: String,
	trailingContent: (@Composable () -> Unit)? = null,
	enabled: Boolean = true,
	onClick: () -> Unit,
) {
	// Clipping before the click modifier keeps its feedback inside the rounded corners; the outer
	// padding insets it, the inner padding spaces the content.
	Row(
		modifier = Modifier
			.padding(horizontal = 8.dp)
			.clip(RoundedCornerShape(4.dp))
			.scrollAwareClickable(enabled = enabled, onClick = onClick)
			.padding(8.dp),
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top,
	) {
		// Weight 1f gives the label the width left after the trailing content, keeping that
		// content at the row's end.
		Text(modifier = Modifier.weight(1f), text = label, maxLines = 1)
		trailingContent?.invoke()
	}
}
