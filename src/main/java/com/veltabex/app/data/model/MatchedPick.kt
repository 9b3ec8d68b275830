/*
 * Wraps a FrenchPressPick with an optional Album, null by default, and an isLoading flag.
 */
package com.veltabex.app.data.model

data class MatchedPick(
    val pick: FrenchPressPick,
    val album: Album? = null,
    val isLoading: Boolean = false
)
