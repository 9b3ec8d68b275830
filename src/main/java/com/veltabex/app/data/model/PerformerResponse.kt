/*
 * Deserializes a performer with a required id and name; JSON missing either field fails to decode.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformerResponse(
    val id: Long,
    val name: String
)
