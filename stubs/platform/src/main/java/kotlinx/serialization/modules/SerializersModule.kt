// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.modules

/** The serializers a format looks up at run time; the callers register none. */
class SerializersModule
