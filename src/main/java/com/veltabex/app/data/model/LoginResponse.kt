/*
 * Holds a deserialized login reply; a missing user or user_auth_token field defaults to null.
 */
package com.veltabex.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val user: UserResponse? = null,
    @SerialName("user_auth_token")
    val userAuthToken: String? = null
)
