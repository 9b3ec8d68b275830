package com.veltabex.app.ui.screens.library

import com.veltabex.app.data.model.Artist

/**
 * Indexed content-type lookup for `items(...)`. Mirrors [ItemKeyAt]: closes
 * over the per-letter `artists` list plus a content-type function.
 */
internal class ContentTypeAt(
    private val contentType: (Artist) -> Any?,
    private val items: List<Artist>,
) : (Int) -> Any? {

    /**
     * Uses the same local index as ItemKeyAt, so both must wrap the same list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
