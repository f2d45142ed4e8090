// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.reflect.KClass

/** Marks a class as serializable; `with` names the serializer of a class, property or type argument. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class Serializable(val with: KClass<out KSerializer<*>> = KSerializer::class)

@RequiresOptIn
annotation class InternalSerializationApi

@RequiresOptIn
annotation class ExperimentalSerializationApi

interface SerializationStrategy<in T> {
    val descriptor: SerialDescriptor
    fun serialize(encoder: Encoder, value: T)
}

interface DeserializationStrategy<out T> {
    val descriptor: SerialDescriptor
    fun deserialize(decoder: Decoder): T
}

interface KSerializer<T> : SerializationStrategy<T>, DeserializationStrategy<T> {
    override val descriptor: SerialDescriptor
}

open class SerializationException(message: String) : IllegalArgumentException(message)

/** A decoder handed back an element index that the descriptor does not have. */
class UnknownFieldException(index: Int) : SerializationException("An unknown field for index $index")

/** A required element was not found in the input. */
class MissingFieldException(fieldName: String) : SerializationException("Field '$fieldName' is required, but it was missing")
