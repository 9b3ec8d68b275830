package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Album

/**
 * No-op album click callback.
 */
internal object IgnoreAlbumClick : (Album) -> Unit {
    /**
     * Discards the album, for places where album clicks should do nothing.
     */
    override fun invoke(album: Album) {}
}
