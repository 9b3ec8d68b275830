/*
 * Serializable seed artist name with an isAuto flag that defaults to false.
 */
package com.veltabex.app.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class SeedArtist(val name: String, val isAuto: Boolean = false)
