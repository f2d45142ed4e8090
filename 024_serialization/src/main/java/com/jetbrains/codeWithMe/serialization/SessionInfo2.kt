/*
 * Serializable holder of three nullable fields, each defaulting to null so it may be left out when
 * decoded.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.Serializable

@Serializable
data class SessionInfo2(val title: String? = null,
                        val items: List<String>? = null,
                        val summary: String? = null) { companion object }
