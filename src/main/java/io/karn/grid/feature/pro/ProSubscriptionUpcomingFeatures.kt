/*
 * Adds the UpcomingFeatures text as one item of the Pro sheet's lazy list.
 */
package io.karn.grid.feature.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
@Suppress("TrailingCommaOnCallSite")
fun LazyItemScope.ProSubscriptionUpcomingFeatures() {

  UpcomingFeatures()
}
