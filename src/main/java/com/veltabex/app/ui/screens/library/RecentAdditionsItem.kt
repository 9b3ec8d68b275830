/*
 * Supplies the recent-additions content: one item that hosts the whole section, and a renderer
 * that draws one album card per index.
 */
package com.veltabex.app.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.veltabex.app.data.model.Album

internal class RecentAdditionsItem(
    private val recentAlbums: List<Album>,
    private val onAlbumClick: (Album) -> Unit,
) {

    @Composable
    operator fun invoke() {
        RecentAdditionsSection(recentAlbums, onAlbumClick)
    }
}

/**
 * Item content for each album in the recent additions list.
 */
internal class RecentAlbumItem(private val onAlbumClick: (Album) -> Unit, private val items: List<Album>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items; the click lambda captures this album, so the callback
        // gets the album rather than its position.
        val album = items[index]
        RecentAlbumCard(album = album, onClick = { onAlbumClick(album) })
    }
}
