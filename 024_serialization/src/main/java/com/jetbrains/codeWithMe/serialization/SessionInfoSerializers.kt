/*
 * Returns PayloadSerializer2, cast to the serializer type, as the serializer for SessionPayload.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

object SessionInfoSerializers {
  fun serializer(): KSerializer<SessionPayload> = PayloadSerializer2 as KSerializer<SessionPayload>
}
