/*
 * Serializable API error: nullable code, message, status, and a details list defaulting empty.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.Serializable

@Serializable
data class Error(
    var code: Int? = null,
    var message: String? = null,
    var status: String? = null,
    var details: ArrayList<Details> = arrayListOf()
)
