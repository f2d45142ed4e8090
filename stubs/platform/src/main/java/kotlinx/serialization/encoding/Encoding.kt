// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.encoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

/** Writes values in a format; structures are written element by element through a [CompositeEncoder]. */
interface Encoder {
    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder
    fun encodeString(value: String)
    fun encodeInt(value: Int)
    fun encodeLong(value: Long)
    fun encodeNull()
}

interface CompositeEncoder {
    fun endStructure(descriptor: SerialDescriptor)
    /** Whether an element still holding its default value is written; a format may leave defaults out. */
    fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean
    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)
    fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)
    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)
    fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T)
    fun <T : Any> encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?)
}

/** Reads values of a format; structures are read element by element through a [CompositeDecoder]. */
interface Decoder {
    fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder
    fun decodeString(): String
    fun decodeInt(): Int
    fun decodeLong(): Long
    /** False when the next value is null. */
    fun decodeNotNullMark(): Boolean
}

interface CompositeDecoder {
    companion object {
        const val DECODE_DONE: Int = -1
    }

    /** True when the format gives all elements in order, so that no element indices are read. */
    fun decodeSequentially(): Boolean = false
    /** The index of the next element, or [DECODE_DONE]. */
    fun decodeElementIndex(descriptor: SerialDescriptor): Int
    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
    fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T? = null): T
    fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T? = null): T?
    fun endStructure(descriptor: SerialDescriptor)
}
