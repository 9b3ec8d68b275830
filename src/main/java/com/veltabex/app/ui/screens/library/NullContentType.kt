package com.veltabex.app.ui.screens.library

/**
 * Content type for artist rows: always null.
 */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every artist row in the same reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
