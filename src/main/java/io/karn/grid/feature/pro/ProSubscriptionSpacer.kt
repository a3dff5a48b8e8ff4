/*
 * Inserts a fixed gap between lazy list items, callable only from lazy list item content.
 */
package io.karn.grid.feature.pro

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
@Suppress("TrailingCommaOnCallSite")
fun LazyItemScope.ProSubscriptionSpacer() {

  // A square size gives 16dp along whichever axis the parent stacks.
  Spacer(
    modifier =
      Modifier.size(
        16.dp,
      ),
  )
}
