/*
 * Describes one album as decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * properties and nesting artist, genre, label and image objects.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title must be present; other missing keys default to null, 0 or false, so a
 * tracksCount of 0 may mean absent.
 */
@Serializable
data class AlbumResponse(
    val id: String,
    val title: String,
    val artist: ArtistResponse? = null,
    @SerialName("release_date_original") val releaseDateOriginal: String? = null,
    @SerialName("tracks_count") val tracksCount: Int = 0,
    val duration: Int = 0,
    val genre: GenreResponse? = null,
    val label: LabelResponse? = null,
    val hires: Boolean = false,
    @SerialName("hires_streamable") val hiresStreamable: Boolean = false,
    val image: ImageResponse? = null
)
