/*
 * A no-op zero-argument action: invoking it does nothing.
 */
package com.veltabex.app.ui.screens.randomalbums

internal object AlbumCardAction : () -> Unit {
    override fun invoke() {}
}
