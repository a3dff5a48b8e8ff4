/*
 * Builds the Grid Pro sheet as a LazyColumn of items: a status banner, the feature lists, a
 * subscribe button and a referral upsell. It reads the purchase state (subscription and store
 * availability), the remote config, and a local purchaseFailed flag. The subscribe button appears
 * only when there is no subscription. It launches the billing flow in a coroutine, and the result
 * sets purchaseFailed. Either a failure or an unavailable store then shows a banner.
 */
package io.karn.grid.feature.pro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.unit.dp
import io.karn.grid.core.designsystem.component.Banner
import io.karn.grid.core.designsystem.component.Paragraph
import io.karn.grid.core.designsystem.component.SimpleButton
import io.karn.grid.core.designsystem.component.Subtitle
import io.karn.grid.feature.main.LocalActivity
import io.karn.grid.feature.settings.SheetTitle
import io.karn.grid.repository.ActiveSubscription
import io.karn.grid.ui.MainViewModel
import kotlinx.coroutines.launch

/**
 * Grid Pro: the user's subscription as the store reports it, what Pro brings and the way to
 * subscribe, and the referral offer when it runs.
 */
@Composable
fun ProSubscriptionLayout(viewModel: MainViewModel, onBackClick: () -> Unit) {
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // The value is destructured through its first two components. Reading .value here ties this
    // composition to the collected state, so it recomposes when purchases emit.
    val (subscription, isStoreAvailable) = viewModel.purchases.collectAsState().value
    val remoteConfig by viewModel.remoteConfig.state.collectAsState()
    // This is remembered without a key. It lasts across recompositions but resets when the sheet
    // leaves composition.
    var purchaseFailed by remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.padding(bottom = 16.dp)) {
        item { SheetTitle("Grid Pro", onBackClick) }
        item {
            // Because this when is used as an expression, these three branches must cover every
            // ActiveSubscription, so a new kind of subscription needs a message here.
            val state = when (subscription) {
                ActiveSubscription.Pro -> "You have Pro."
                ActiveSubscription.EarlyAccess -> "You have early access to Pro."
                ActiveSubscription.None -> "You don't have a subscription."
            }
            Banner(message = state)
        }
        item { ProSubscriptionAvailableFeatures() }
        item { ProSubscriptionDivider() }
        item { ProSubscriptionUpcomingFeatures() }
        item { ProSubscriptionSpacer() }
        // Pro and early-access users see neither the button nor the store banner.
        if (subscription is ActiveSubscription.None) {
            item {
                SimpleButton(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = MaterialTheme.colors.primary,
                    onClick = {
                        scope.launch {
                            // A null activity counts as a failure without calling billing.
                            // Otherwise the flag follows launchBillingFlow's result, so a later
                            // true result clears an earlier failure.
                            purchaseFailed = activity == null || !viewModel.billingRepository.launchBillingFlow(activity)
                        }
                    },
                ) {
                    Paragraph(text = "Subscribe", modifier = Modifier.padding(12.dp))
                }
            }
            // The banner shows when either the last launch failed or the store reports being
            // unavailable.
            if (purchaseFailed || !isStoreAvailable) {
                item { Banner(message = "The store isn't available, so Pro can't be bought here.") }
            }
        }
        if (remoteConfig.enableReferralPromotion) {
            item {
                // Passed as a lambda, so the screenshot is read and converted only when
                // GridReferralUpsell calls it. It yields null when no screenshot is held.
                GridReferralUpsell(Modifier.padding(16.dp)) { viewModel.homeScreenScreenshot.value?.asAndroidBitmap() }
            }
        }
    }
}

/**
 * Shows fixed text listing what Pro includes, placed in the sheet through
 * ProSubscriptionAvailableFeatures.
 */
@Composable
fun AvailableFeatures() {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Subtitle("With Pro")
        Paragraph("• Any column count, not just 6")
        Paragraph("• Your own accent colour by hex code")
    }
}

/**
 * Shows fixed text listing features coming to Pro, placed in the sheet through
 * ProSubscriptionUpcomingFeatures.
 */
@Composable
fun UpcomingFeatures() {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Subtitle("Coming to Pro")
        Paragraph("• Folders on the grid")
        Paragraph("• Reminders from the assistant")
    }
}
