/*
 * Maps an index to key(items[i]); an out-of-range index throws.
 */
package com.veltabex.app.ui.screens.frenchpress

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
