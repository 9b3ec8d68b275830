/*
 * Immutable pick record; each instance gets a fresh random UUID string id unless one is passed in.
 */
package com.veltabex.app.data.model

import java.util.UUID

data class FrenchPressPick(
    val id: String = UUID.randomUUID().toString(),
    val artist: String,
    val albumTitle: String,
    val source: FrenchMusicSource,
    val description: String = "",
    val genre: String = "",
    val articleUrl: String = "",
    val seedSource: String? = null,
) {
    /**
     * Recomputed on each read: artist "X" with album "Y" yields "X Y".
     */
    val searchQuery: String get() = "$artist $albumTitle"
}
