/*
 * Holds one session's descriptive, connection and member data as an immutable value that
 * kotlinx.serialization encodes and decodes.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent in decoded input; a missing field without a default
 * fails decoding.
 */
@Serializable
data class SessionInfo(
  val name: String,
  val description: String,
  val iconUrl: String? = null,
  val cacheKey: String? = null,
  val token: String,
  val host: String,
  val address: String,
  val label: String,
  val settings: Message? = null,
  val tags: List<String>,
  val note: String? = null,
  val members: Set<Member>,
  val extra: String? = null
)
