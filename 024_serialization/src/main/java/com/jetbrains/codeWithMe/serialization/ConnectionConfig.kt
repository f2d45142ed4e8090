/*
 * Serializable connection settings; `entries` defaults to null, so decoding accepts input that
 * omits it.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionConfig(
  val label: String,
  val address: String,
  val token: String,
  val secret: String,
  val region: String,
  val roles: Set<ParticipantRole>,
  val entries: List<ConnectionParams>? = null,
) {
  /**
   * An empty companion still allows extension functions on `ConnectionConfig.Companion`.
   */
  companion object
}
