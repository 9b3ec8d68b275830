/*
 * Pairs a required Long id with a name; decoding fails if either is missing.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GenreResponse(
    val id: Long,
    val name: String,
)
