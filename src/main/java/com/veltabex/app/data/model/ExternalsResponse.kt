/*
 * Serializable wrapper whose one optional lastfm field defaults to null when missing.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ExternalsResponse(
    val lastfm: LastFMExternalResponse? = null,
)
