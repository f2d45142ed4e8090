/*
 * Each read returns UriMapSerializer cast to KSerializer<Message>; the constructor is private.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

class MessageSerializerHolder private constructor() {
  val serializer : KSerializer<Message> get() = UriMapSerializer as KSerializer<Message>
}
