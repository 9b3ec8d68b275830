package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Artist

/**
 * Key for artist rows in the LazyList: the artist's id.
 */
internal object ArtistIdKey : (Artist) -> Any {
    /**
     * Ids must be unique across the whole list, because lazy lists reject duplicate keys.
     */
    override fun invoke(artist: Artist): Any = artist.id
}
