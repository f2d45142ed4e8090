/*
 * Each read returns ConnectionInfoSerializer cast to KSerializer<ConnectionInfo>; the constructor
 * is private.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

class ResultSerializerHolder private constructor() {
  val serializer : KSerializer<ConnectionInfo> get() = ConnectionInfoSerializer as KSerializer<ConnectionInfo>
}
