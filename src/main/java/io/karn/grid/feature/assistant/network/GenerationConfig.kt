/*
 * Generation settings in which @Required makes decoding fail when responseMimeType is absent, even
 * though it has a JSON default.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class GenerationConfig(@Required val responseMimeType: String = "application/json")
