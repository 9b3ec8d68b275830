/*
 * Calls viewModel.toggleShowUnmatched() on each call, with a block body.
 */
package com.veltabex.app.ui.screens.frenchpress

internal class ToggleUnmatchedMenuAction(
    private val viewModel: FrenchPressViewModel,
) : () -> Unit {
    override fun invoke() { viewModel.toggleShowUnmatched() }
}
