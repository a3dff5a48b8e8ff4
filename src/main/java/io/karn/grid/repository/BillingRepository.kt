/*
 * Tracks the Play subscription in a StateFlow of BillingState. The constructor starts a billing
 * connection. Once setup succeeds, owned subscriptions are queried on an IO scope and mapped to a
 * tier. Purchase updates from the client's listener go through the same mapping. launchBillingFlow
 * loads the Pro product details and opens the purchase sheet with its first offer.
 */
package io.karn.grid.repository

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

sealed class ActiveSubscription {
    data object None : ActiveSubscription()
    data object EarlyAccess : ActiveSubscription()
    data object Pro : ActiveSubscription()
}

/**
 * The subscription the store reports, and whether the store answered at all.
 */
data class BillingState(val subscription: ActiveSubscription, val isStoreAvailable: Boolean)

/**
 * The user's subscription, from Google Play Billing. Until the store answers, and wherever there is
 * no store, the user counts as unsubscribed.
 */
class BillingRepository(context: Context) : PurchasesUpdatedListener {
    /**
     * The state starts as None with the store unavailable. Only update sets isStoreAvailable to
     * true. A disconnect sets it back to false but keeps the last known subscription.
     */
    val subscriptionState = MutableStateFlow(BillingState(ActiveSubscription.None, isStoreAvailable = false))

    private val scope = CoroutineScope(Dispatchers.IO)

    private val client = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A failed setup leaves the state untouched, so the user stays unsubscribed and
                // the store unavailable.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                scope.launch {
                    val purchases = client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    )
                    // The whole list is passed on; update drops anything that is not yet
                    // PURCHASED.
                    update(purchases.purchasesList)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Only availability changes here; the subscription from the last update is kept.
                subscriptionState.value = subscriptionState.value.copy(isStoreAvailable = false)
            }
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Failed or cancelled results change nothing. An OK result with a null list is treated as
        // an empty one, which update maps to None.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) update(purchases.orEmpty())
    }

    private fun update(purchases: List<Purchase>) {
        // Pending purchases are ignored. One purchase can carry several product ids, so the ids
        // are flattened before the lookup.
        val products = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.flatMap { it.products }
        // Pro wins when both are owned: products [early_access, pro] give Pro.
        val subscription = when {
            PRO in products -> ActiveSubscription.Pro
            EARLY_ACCESS in products -> ActiveSubscription.EarlyAccess
            else -> ActiveSubscription.None
        }
        subscriptionState.value = BillingState(subscription, isStoreAvailable = true)
    }

    /**
     * Opens the store's purchase sheet for Pro; false when the store can't offer it.
     */
    suspend fun launchBillingFlow(activity: Activity): Boolean {
        // Returns false without any query while the client isn't connected.
        if (!client.isReady) return false
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRO)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val details = client.queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build())
            .productDetailsList?.firstOrNull() ?: return false
        // Only the product's first subscription offer is used; a product with no offers opens no
        // sheet.
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return false
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken).build()),
        ).build()
        // True only means the sheet opened. The purchase itself arrives later through
        // onPurchasesUpdated.
        return client.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK
    }

    private companion object {
        const val PRO = "pro"
        const val EARLY_ACCESS = "early_access"
    }
}
