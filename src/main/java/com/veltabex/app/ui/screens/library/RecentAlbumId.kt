package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Album

/**
 * Key for album items in the recent additions section: the album's id.
 */
internal object RecentAlbumId : (Album) -> Any {
    /**
     * Album ids must be unique within the section, because duplicate keys fail.
     */
    override fun invoke(album: Album): Any = album.id
}
