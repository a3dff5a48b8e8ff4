/*
 * Draws a 24dp ic_fluent_open icon tinted with the ambient content color, so it follows the
 * surrounding text color.
 */
package io.karn.grid.feature.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R

@Composable
@Suppress("TrailingCommaOnCallSite")
fun GridReferralUpsellIcon() {
  // Size comes before padding, so the 1dp inset sits inside the 24dp box and leaves 22dp for the
  // drawing.
  Icon(
    modifier =
      Modifier.size(24.dp)
        .padding(1.dp),
    painter = painterResource(id = R.drawable.ic_fluent_open),
    contentDescription = "",
    tint = LocalContentColor.current,
  )
}
