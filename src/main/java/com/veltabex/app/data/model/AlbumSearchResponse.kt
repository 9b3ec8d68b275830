package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

/**
 * Response of an album search.
 */
@Serializable
data class AlbumSearchResponse(
    val albums: AlbumsContainer? = null
)
