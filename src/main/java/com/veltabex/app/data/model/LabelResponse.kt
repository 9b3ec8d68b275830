/*
 * Has the same shape as GenreResponse, with a required id and name for each decoded label.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LabelResponse(
    val id: Long,
    val name: String,
)
