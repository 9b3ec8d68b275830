/*
 * Passes each given FrenchMusicSource straight to viewModel.toggleSource, so one instance serves
 * every source.
 */
package com.veltabex.app.ui.screens.frenchpress

import com.veltabex.app.data.model.FrenchMusicSource

internal class ToggleSourceAction(
    private val viewModel: FrenchPressViewModel,
) : (FrenchMusicSource) -> Unit {
    override fun invoke(source: FrenchMusicSource) = viewModel.toggleSource(source)
}
