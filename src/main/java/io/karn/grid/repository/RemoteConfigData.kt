package io.karn.grid.repository

/**
 * The remote flags with the installation they were fetched for.
 */
data class RemoteConfigData(
    val installationId: String,
    val enableAiAssistant: Boolean,
    val enableReferralPromotion: Boolean,
)
