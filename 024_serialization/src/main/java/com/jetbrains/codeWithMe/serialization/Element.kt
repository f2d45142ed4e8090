/*
 * Serializable login credential with an optional password, usable as a CredentialSource.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.Serializable

/**
 * Password defaults to null, so input without it still decodes.
 */
@Serializable
data class Element(override val login: String, override val password: String? = null) : CredentialSource { companion object }
