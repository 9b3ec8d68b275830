/*
 * Serializable wrapper whose only field, albums, is optional and defaults to null.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FavoritesResponse(
    val albums: AlbumsContainer? = null,
)
