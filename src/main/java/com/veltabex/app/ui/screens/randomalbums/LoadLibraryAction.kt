/*
 * A zero-argument action that asks the view model to load the library using the captured context.
 */
package com.veltabex.app.ui.screens.randomalbums

import android.content.Context

internal class LoadLibraryAction(
    private val viewModel: RandomAlbumsViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.loadLibrary(context)
    }
}
