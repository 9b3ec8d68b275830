/*
 * Maps a list index to the non-null key of that item.
 */
package com.veltabex.app.ui.screens.library

private class ItemKey(private val key: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
