/*
 * Sets a JsonBuilder to pretty-print, omit properties equal to their defaults, and use
 * JsonModules.create() as its serializers module.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.json.JsonBuilder

internal object JsonBuilderConfigurer : (JsonBuilder) -> Unit {
  override fun invoke(builder: JsonBuilder) {
    builder.apply {
      prettyPrint = true
      encodeDefaults = false
      serializersModule = JsonModules.create()
    }
  }
}
