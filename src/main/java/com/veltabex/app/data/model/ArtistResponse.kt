/*
 * Serializable artist record with a numeric id and name, for kotlinx.serialization encoding and
 * decoding.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ArtistResponse(
    val id: Long,
    val name: String
)
