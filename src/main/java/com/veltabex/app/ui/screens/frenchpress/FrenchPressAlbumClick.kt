package com.veltabex.app.ui.screens.frenchpress

import com.veltabex.app.data.model.Album

// Ignores the clicked album.
internal object FrenchPressAlbumClick : (Album) -> Unit {
    /**
     * Being an object, one shared instance serves every recomposition.
     */
    override fun invoke(album: Album) {}
}
