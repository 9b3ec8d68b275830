/*
 * Holds one track's metadata for kotlinx.serialization encoding and decoding.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, and isHiRes maps to the "hires" key.
 */
@Serializable
data class Track(
    val id: Long,
    val title: String,
    val artist: String,
    val albumTitle: String,
    val albumCoverUrl: String? = null,
    val duration: Int = 0,
    val trackNumber: Int = 0,
    @SerialName("hires") val isHiRes: Boolean = false,
)
