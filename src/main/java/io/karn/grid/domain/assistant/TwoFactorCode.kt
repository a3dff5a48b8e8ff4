/*
 * Pairs a code string with a notification id, which serializes as notification_id.
 */
package io.karn.grid.domain.assistant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorCode(
    @SerialName("notification_id") val notificationId: String,
    val code: String
)
