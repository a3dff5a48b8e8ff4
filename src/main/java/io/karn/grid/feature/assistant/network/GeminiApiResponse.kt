/*
 * Serializable Gemini response in which every field has a default, so JSON keys that are absent
 * leave candidates empty and error null.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class GeminiApiResponse (
    var candidates: ArrayList<Candidates> = ArrayList(),
    var usageMetadata: UsageMetadata? = UsageMetadata(),
    var modelVersion: String? = null,
    var error: Error? = null
)
