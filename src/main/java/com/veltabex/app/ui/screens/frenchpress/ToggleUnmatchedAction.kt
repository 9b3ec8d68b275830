/*
 * Click handler that calls viewModel.toggleShowUnmatched() each time it runs.
 */
package com.veltabex.app.ui.screens.frenchpress

internal class ToggleUnmatchedAction(
    private val viewModel: FrenchPressViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.toggleShowUnmatched()
}
