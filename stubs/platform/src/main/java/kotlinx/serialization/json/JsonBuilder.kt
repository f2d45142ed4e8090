// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.json

import kotlinx.serialization.modules.SerializersModule

/** The settings of a Json format, set by a configuration lambda. */
class JsonBuilder {
    var prettyPrint: Boolean = false
    var encodeDefaults: Boolean = false
    var ignoreUnknownKeys: Boolean = false
    var serializersModule: SerializersModule = SerializersModule()
}
