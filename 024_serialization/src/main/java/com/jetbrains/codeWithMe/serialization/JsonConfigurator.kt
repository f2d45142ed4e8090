package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.json.JsonBuilder

/**
 * Applies one fixed Json setup: pretty output, defaults omitted, unknown keys ignored, plus the
 * shared serializers module; invoke just forwards here.
 */
object JsonConfigurator: Function1<JsonBuilder, Unit> {
  override fun invoke(builderAction: JsonBuilder) {
    configure(builderAction)
  }

  fun configure(builderAction: JsonBuilder) {
    builderAction.apply {
      prettyPrint  = true
      encodeDefaults = false
      ignoreUnknownKeys = true
      serializersModule = SerializersModuleHolder.module
    }
  }

}
