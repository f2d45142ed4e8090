/*
 * Exposes EnvelopeSerializer as the serializer for Envelope values.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

object EnvelopeSerializerHolder {
  fun serializer(): KSerializer<Envelope> = EnvelopeSerializer
}
