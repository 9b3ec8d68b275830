/*
 * Serializable record of a boosted track, holding its artist, album details and boost time.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

/**
 * albumCoverUrl and isHiRes have defaults, so input that lacks them still decodes.
 */
@Serializable
data class BoostedTrack(
    val trackId: Long,
    val trackTitle: String,
    val artist: String,
    val albumTitle: String,
    val albumCoverUrl: String? = null,
    val isHiRes: Boolean = false,
    val boostedAtMs: Long
)
