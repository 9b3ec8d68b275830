/*
 * Models one album's detail decoded from JSON.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing id or title fails decoding; other absent keys default to null or false.
 */
@Serializable
data class AlbumDetailResponse(
    val id: String,
    val title: String,
    val artist: ArtistResponse? = null,
    val image: ImageResponse? = null,
    @SerialName("hires_streamable") val hiresStreamable: Boolean = false,
    val tracks: TracksContainer? = null,
)
