/*
 * Click handler that calls viewModel.refresh() each time it runs.
 */
package com.veltabex.app.ui.screens.frenchpress

internal class RefreshAction(
    private val viewModel: FrenchPressViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
