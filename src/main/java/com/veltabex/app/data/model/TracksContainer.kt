/*
 * Wraps decoded tracks; a missing items key yields an empty list.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TracksContainer(
    val items: List<TrackResponse> = emptyList(),
)
