package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Artist

/**
 * Indexed key lookup for `items(...)`. Closes over the per-letter `artists`
 * list and applies the caller's [key] (typically [ArtistIdKey]).
 */
internal class ItemKeyAt(
    private val key: (Artist) -> Any,
    private val items: List<Artist>,
) : (Int) -> Any {

    /**
     * The index is local to one letter's list. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
