/*
 * Draws a faint centered horizontal rule, callable only from lazy list item content through its
 * LazyItemScope receiver.
 */
package io.karn.grid.feature.pro

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
@Suppress("TrailingCommaOnCallSite")
fun LazyItemScope.ProSubscriptionDivider() {

  // Full width plus center alignment keeps the 60%-wide divider in the middle of the row.
  Box(
    modifier = Modifier.fillMaxWidth(),
    contentAlignment = Alignment.Center,
  ) {
    // Padding adds 16dp above and below the line, and the color is the current content color at
    // 10% alpha.
    Divider(
      modifier =
        Modifier.fillMaxWidth(.6f).padding(
          vertical = 16.dp,
        ),
      color = LocalContentColor.current.copy(alpha = .1f),
    )
  }
}
