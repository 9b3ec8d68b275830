/*
 * Sets the shared showSeedSheet flag to true on each call and never clears it.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.runtime.MutableState

internal class ShowSeedSheetAction(
    private val showSeedSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showSeedSheet.value = true }
}
