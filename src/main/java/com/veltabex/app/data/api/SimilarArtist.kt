/*
 * Pairs an artist name with its parsed match score.
 */
package com.veltabex.app.data.api

data class SimilarArtist(
    val name: String,
    val matchScore: Double
)
