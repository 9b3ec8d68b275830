package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Artist

/**
 * Wraps a caller-supplied artist-click callback with a captured [Artist].
 */
internal class ArtistClick(
    private val onArtistClick: (Artist) -> Unit,
    private val artist: Artist,
) : () -> Unit {

    /**
     * Captures one artist, so each row gets a zero-argument click callback.
     */
    override fun invoke() {
        onArtistClick(artist)
    }
}
