/*
 * Serializable token counts for prompt, candidates and total, each null when absent.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class UsageMetadata(
    var promptTokenCount: Int? = null,
    var candidatesTokenCount: Int? = null,
    var totalTokenCount: Int? = null
)
