package com.veltabex.app.ui.screens.boosted

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared, non-capturing composable lambda rendering the bold "Boosted" title.
internal object BoostedScreenSingletons {
    /**
     * As an object property, this lambda is created once and reused on every call.
     */
    internal val title: @Composable () -> Unit = { Text("Boosted", fontWeight = FontWeight.Bold) }
}
