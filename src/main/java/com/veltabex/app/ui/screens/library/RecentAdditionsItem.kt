package com.veltabex.app.ui.screens.library

import androidx.compose.runtime.Composable
import com.veltabex.app.data.model.Album

/**
 * Item body for the recent additions section; forwards both arguments unchanged.
 */
internal class RecentAdditionsItem(
    private val recentAlbums: List<Album>,
    private val onAlbumClick: (Album) -> Unit,
) {

    @Composable
    operator fun invoke() {
        RecentAdditionsSection(recentAlbums, onAlbumClick)
    }
}
