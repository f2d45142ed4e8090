package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.modules.SerializersModule

/** The serializers module of this package's Json configuration; the package registers no contextual serializers. */
object JsonModules {
  /**
   * The module is empty, so every type is written by its own serializer.
   */
  fun create(): SerializersModule = SerializersModule {}
}

object SerializersModuleHolder {
  /**
   * The module is built on first access to the holder and then shared by every caller.
   */
  val module: SerializersModule = JsonModules.create()
}
