/*
 * Serializable content: parts list, empty by default, with a nullable role.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class Content(
    var parts: ArrayList<Parts> = arrayListOf(),
    var role: String? = null
)
