package io.karn.grid.domain.assistant

import io.karn.grid.service.Notification

/**
 * The assistant's answer, each extracted code paired with the notification it came from.
 */
data class ResolvedAssistantUseCaseData(
    val summary: List<String>,
    val twoFactorCodes: List<Pair<Notification, TwoFactorCode>>,
    val parcelTrackingNumbers: List<Pair<Notification, ParcelTrackingNumber>>,
)
