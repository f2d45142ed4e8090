/*
 * Each read returns SessionInfoSerializer3 cast to KSerializer<Response>; the constructor is
 * private.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

class ResponseSerializerHolder private constructor() {
  val serializer : KSerializer<Response> get() = SessionInfoSerializer3 as KSerializer<Response>
}
