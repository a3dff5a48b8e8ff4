/*
 * Serializable text part of a message, whose text stays null when the JSON omits it.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class Parts (
    var text: String? = null
)
