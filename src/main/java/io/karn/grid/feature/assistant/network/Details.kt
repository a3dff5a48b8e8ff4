/*
 * Serializable error detail with optional type, reason and domain.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Details(
    @SerialName(value = "@type") var type: String? = null,
    var reason: String? = null,
    var domain: String? = null
)
