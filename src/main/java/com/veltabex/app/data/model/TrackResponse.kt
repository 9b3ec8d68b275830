/*
 * Holds one track decoded from JSON, mapping snake_case keys onto Kotlin properties.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title are required; other missing fields take their defaults.
 */
@Serializable
data class TrackResponse(
    val id: Long,
    val title: String,
    val duration: Int = 0,
    @SerialName("track_number")
    val trackNumber: Int = 0,
    @SerialName("hires_streamable")
    val hiresStreamable: Boolean = false,
    val performer: PerformerResponse? = null,
)
