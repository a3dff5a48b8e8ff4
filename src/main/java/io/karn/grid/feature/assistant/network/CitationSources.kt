/*
 * Serializable citation entry with nullable start index, end index and URI, each defaulting to
 * null.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class CitationSources(val startIndex: Int? = null, val endIndex: Int? = null, val uri: String? = null)
