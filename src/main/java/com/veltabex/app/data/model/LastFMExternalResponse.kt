package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Last.fm External API Response Models

@Serializable
data class LastFMExternalResponse(
    @SerialName("session_key")
    val sessionKey: String? = null
)
