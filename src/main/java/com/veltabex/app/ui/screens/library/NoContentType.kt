/*
 * Content-type function giving null for every item, whatever is passed.
 */
package com.veltabex.app.ui.screens.library

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
