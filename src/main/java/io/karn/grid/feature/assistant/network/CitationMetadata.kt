/*
 * Serializable wrapper for a candidate's list of citation sources, empty by default.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class CitationMetadata(
    val citationSources : ArrayList<CitationSources> = arrayListOf()
)
