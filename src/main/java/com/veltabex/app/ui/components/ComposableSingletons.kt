/*
 * Holds the now-playing bar's previous, next and stop icons as composable lambdas created once, so
 * callers pass the same lambda instances on every recomposition.
 */
package com.veltabex.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletons {
    object NowPlayingBarIcons {
        /**
         * Screen readers announce the content descriptions as the labels for these icons.
         */
        internal val previousIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.SkipPrevious, contentDescription = "Previous")
        }

        internal val nextIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.SkipNext, contentDescription = "Next")
        }

        internal val stopIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Stop, contentDescription = "Stop")
        }
    }
}
