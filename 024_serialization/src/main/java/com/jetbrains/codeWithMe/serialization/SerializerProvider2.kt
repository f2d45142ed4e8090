/*
 * Returns IntFieldSerializer as the serializer for IntPayload; the public constructor ignores its
 * DefaultConstructorMarker argument.
 */
package com.jetbrains.codeWithMe.serialization

import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

class SerializerProvider2 private constructor() {
  constructor(marker: DefaultConstructorMarker?) : this()

  fun serializer(): KSerializer<IntPayload> {
    return IntFieldSerializer
  }
}
