/*
 * Returns null as the key for every item, whatever its value.
 */
package com.veltabex.app.ui.screens.frenchpress

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
