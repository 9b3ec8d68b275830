/*
 * A no-op album callback: invoking it ignores the given album.
 */
package com.veltabex.app.ui.screens.randomalbums

import com.veltabex.app.data.model.Album

internal object RandomAlbumsScreenAlbumClick : (Album) -> Unit {
    override fun invoke(album: Album) {}
}
