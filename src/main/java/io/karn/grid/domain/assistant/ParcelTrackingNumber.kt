/*
 * Pairs a tracking number string with a notification id; both fields serialize under snake_case
 * names.
 */
package io.karn.grid.domain.assistant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParcelTrackingNumber(
    @SerialName("notification_id") val notificationId: String,
    @SerialName("tracking_number") val trackingNumber: String
)
