/*
 * Each read returns ItemListSerializer cast to KSerializer<Request>; the constructor is private.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

class RequestSerializerHolder private constructor() {
  val serializer : KSerializer<Request> get() = ItemListSerializer as KSerializer<Request>
}
