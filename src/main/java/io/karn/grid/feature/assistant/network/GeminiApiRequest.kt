/*
 * Serializable Gemini request body that pairs the message contents with the generation settings.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class GeminiApiRequest(val contents: List<Content>, val generationConfig: GenerationConfig)
