package com.veltabex.app.data.model

/**
 * Represents an artist.
 *
 * @param id Artist ID
 * @param name Artist name
 * @param albums List of albums by this artist
 */
data class Artist(
    val id: String,
    val name: String,
    val albums: List<Album>
) {
    /** First letter of artist name, uppercase, or "#" for non-letter */
    val sortLetter: String
        get() {
            // An empty name has no first character and falls back to '#'.
            val first = name.uppercase().firstOrNull() ?: '#'
            // Digits and symbols share the '#' group.
            return if (first.isLetter()) first.toString() else "#"
        }

    /** Number of albums by this artist */
    val albumCount: Int get() = albums.size
}
