/*
 * Serializable model of one response candidate: content, finish reason, citation metadata and
 * average log probability.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

/**
 * Keys missing from the payload decode to these defaults.
 */
@Serializable
data class Candidates(
    val content: Content? = Content(),
    val finishReason: String? = null,
    val citationMetadata: CitationMetadata? = CitationMetadata(),
    val avgLogprobs: Double? = null
)
