// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.modules

/** The serializers a format looks up at run time; the callers register none. */
class SerializersModule internal constructor()

/** Collects a module's serializers; the callers add none. */
class SerializersModuleBuilder internal constructor()

/** A module built by [builderAction]. */
fun SerializersModule(builderAction: SerializersModuleBuilder.() -> Unit): SerializersModule =
  SerializersModule().also { SerializersModuleBuilder().builderAction() }
