/*
 * Holds a list of album results with total, offset and limit counts; absent fields default to
 * empty or zero.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AlbumsContainer(
    val items: List<AlbumResponse> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 0
)
