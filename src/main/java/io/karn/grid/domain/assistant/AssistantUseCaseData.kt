/*
 * Serializable record of summary strings plus lists of two-factor code and parcel tracking number
 * entries, whose serial names are snake_case.
 */
package io.karn.grid.domain.assistant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssistantUseCaseData(
    val summary: List<String>,
    @SerialName("two_factor_codes") val twoFactorCodes: List<TwoFactorCode>,
    @SerialName("parcel_tracking_numbers") val parcelTrackingNumbers: List<ParcelTrackingNumber>
)
