/*
 * Binds an album to a click callback, so invoking this action forwards that stored album.
 */
package com.veltabex.app.ui.screens.randomalbums

import com.veltabex.app.data.model.Album

internal class AlbumClickAction(
    private val onAlbumClick: (Album) -> Unit,
    private val album: Album
) : () -> Unit {
    override fun invoke() {
        onAlbumClick(album)
    }
}
