/*
 * Exposes StateSerializer.instance as the serializer for SharedSession values.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

object EventSerializerHolder {
  fun serializer(): KSerializer<SharedSession> = StateSerializer.instance
}
