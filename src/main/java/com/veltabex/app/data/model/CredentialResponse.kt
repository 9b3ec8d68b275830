package com.veltabex.app.data.model

import kotlinx.serialization.Serializable

/**
 * The account's credential block; its contents are not read, so every key is ignored.
 */
@Serializable
class CredentialResponse
