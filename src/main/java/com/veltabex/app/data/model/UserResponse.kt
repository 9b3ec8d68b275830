/*
 * Serializable user record: only id is required, and every other field defaults to null when
 * absent.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val id: Long,
    val login: String? = null,
    val email: String? = null,
    val credential: CredentialResponse? = null,
    val externals: ExternalsResponse? = null,
)
