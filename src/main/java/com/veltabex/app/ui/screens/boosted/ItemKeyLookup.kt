package com.veltabex.app.ui.screens.boosted

/**
 * Maps a list index to the key of the item at that index.
 */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
