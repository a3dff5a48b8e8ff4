/*
 * Serializable optional tile color, alpha and icon-provider package for a grid item; each field
 * defaults to null.
 */
package io.karn.grid.model

import kotlinx.serialization.Serializable

@Serializable
data class GridItemFormat(val tileColor: Int? = null,
                          val tileColorAlpha: Int? = null,
                          val iconProviderPackage: String? = null)
