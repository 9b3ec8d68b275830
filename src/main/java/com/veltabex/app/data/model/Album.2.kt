package com.veltabex.app.data.model

/**
 * Hi-res if either flag is set; large cover preferred over small.
 */
fun AlbumResponse.toAlbum(favoritedIndex: Int = 0) = Album(
    id = id,
    title = title,
    artistName = artist?.name ?: "Unknown Artist",
    releaseDate = releaseDateOriginal,
    tracksCount = tracksCount,
    durationSeconds = duration,
    genre = genre?.name,
    label = label?.name,
    isHiRes = hires || hiresStreamable,
    coverUrl = image?.large ?: image?.small,
    favoritedIndex = favoritedIndex,
)

/**
 * Artist falls back from performer to album artist; cover and album title always come from the
 * album.
 */
fun TrackResponse.toTrack(album: AlbumDetailResponse) = Track(
    id = id,
    title = title,
    artistName = performer?.name ?: album.artist?.name ?: "Unknown Artist",
    albumTitle = album.title,
    coverUrl = album.image?.large ?: album.image?.small,
    durationSeconds = duration,
    trackNumber = trackNumber,
    isHiRes = hiresStreamable,
)
