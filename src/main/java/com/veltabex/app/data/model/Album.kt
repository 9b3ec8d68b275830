/*
 * Maps album and track API responses into the app's serializable Album and Track models, filling
 * gaps with fallbacks such as "Unknown Artist" and preferring the large cover image.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Album(
    val id: String,
    val title: String,
    val artist: String,
    @SerialName("release_date_original") val releaseDate: String? = null,
    @SerialName("tracks_count") val tracksCount: Int = 0,
    val duration: Int = 0,
    val genre: String? = null,
    val label: String? = null,
    @SerialName("hires") val isHiRes: Boolean = false,
    val coverUrl: String? = null,
    val favoritedIndex: Int = 0
) {
    /**
     * Swaps every "_600" in the URL for "_300", so "x_600.jpg" becomes "x_300.jpg"; a URL without
     * "_600" comes back unchanged.
     */
    val coverUrlSmall: String? get() = coverUrl?.replace("_600", "_300")
    val coverUrlLarge: String? get() = coverUrl?.replace("_300", "_600")
}

/**
 * An album counts as hi-res if either response flag is set.
 */
fun AlbumResponse.toAlbum(favoritedIndex: Int = 0) = Album(
    id = id,
    title = title,
    artist = artist?.name ?: "Unknown Artist",
    releaseDate = releaseDateOriginal,
    tracksCount = tracksCount,
    duration = duration,
    genre = genre?.name,
    label = label?.name,
    isHiRes = hires || hiresStreamable,
    coverUrl = image?.large ?: image?.small,
    favoritedIndex = favoritedIndex,
)

/**
 * Artist falls back from the track performer to the album artist, then to the fixed text; the
 * cover comes from the album.
 */
fun TrackResponse.toTrack(album: AlbumDetailResponse) = Track(
    id = id,
    title = title,
    artist = performer?.name ?: album.artist?.name ?: "Unknown Artist",
    albumTitle = album.title,
    albumCoverUrl = album.image?.large ?: album.image?.small,
    duration = duration,
    trackNumber = trackNumber,
    isHiRes = hiresStreamable,
)
