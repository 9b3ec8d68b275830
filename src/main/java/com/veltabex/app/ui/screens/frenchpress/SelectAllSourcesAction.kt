/*
 * Click handler that calls viewModel.selectAllSources() each time it runs.
 */
package com.veltabex.app.ui.screens.frenchpress

internal class SelectAllSourcesAction(
    private val viewModel: FrenchPressViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.selectAllSources()
}
