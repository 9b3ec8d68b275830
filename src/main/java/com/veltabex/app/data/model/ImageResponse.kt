/*
 * Carries three optional strings, and any field absent from the input decodes as null.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageResponse(
    val small: String? = null,
    val large: String? = null,
    val thumbnail: String? = null,
)
