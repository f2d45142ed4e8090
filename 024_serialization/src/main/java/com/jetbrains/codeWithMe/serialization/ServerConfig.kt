/*
 * Holds one server's settings as a serializable record whose two URI fields are encoded through
 * UriSerializer.
 */
package com.jetbrains.codeWithMe.serialization

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * Decoding requires every field without a default; summary, credentials, note and port may be
 * absent and become null.
 */
@Serializable
data class ServerConfig(
  val name: String,
  val summary: String? = null,
  @Serializable(with = UriSerializer::class)
  val baseUri: URI,
  @Serializable(with = UriSerializer::class)
  val endpointUri: URI,
  val credentials: ConnectionInfo? = null,
  val tags: Set<Member>,
  val note: String? = null,
  val entries: List<ConnectionParams>,

  val port: Int? = null,
)
