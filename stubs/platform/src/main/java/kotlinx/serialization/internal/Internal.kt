// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A struct serializer written out by hand: it names the serializers of its elements. */
interface GeneratedSerializer<T> : KSerializer<T> {
    fun childSerializers(): Array<out KSerializer<*>>
    fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/** The descriptor of a struct serializer; elements are added in order with their names. */
class PluginGeneratedSerialDescriptor(
    override val serialName: String,
    generatedSerializer: GeneratedSerializer<*>? = null,
    override val elementsCount: Int,
) : SerialDescriptor {
    /**
     * The generatedSerializer argument is dropped here; the library keeps it to give the element
     * descriptors from the child serializers.
     */
    private val names = ArrayList<String>(elementsCount)
    private val optional = ArrayList<Boolean>(elementsCount)

    fun addElement(name: String, isOptional: Boolean = false) {
        names.add(name)
        optional.add(isOptional)
    }

    override fun getElementName(index: Int): String = names[index]
    override fun isElementOptional(index: Int): Boolean = optional[index]
    override fun toString(): String = names.joinToString(", ", "$serialName(", ")")
}

object StringSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
    override fun deserialize(decoder: Decoder): String = decoder.decodeString()
}

object IntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Int", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
    override fun deserialize(decoder: Decoder): Int = decoder.decodeInt()
}

object LongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Long", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
    override fun deserialize(decoder: Decoder): Long = decoder.decodeLong()
}

class NullableSerializer<T : Any>(private val serializer: KSerializer<T>) : KSerializer<T?> {
    /**
     * Gives the inner descriptor unchanged, while the library wraps it in a descriptor marked
     * nullable.
     */
    override val descriptor: SerialDescriptor get() = serializer.descriptor
    override fun serialize(encoder: Encoder, value: T?) {
        if (value == null) encoder.encodeNull() else serializer.serialize(encoder, value)
    }
    /**
     * A null is returned without a decodeNull call, which the library makes to read the null.
     */
    override fun deserialize(decoder: Decoder): T? = if (decoder.decodeNotNullMark()) serializer.deserialize(decoder) else null
}

/** Descriptor of a collection: its elements are numbered by position. */
private class CollectionDescriptor(override val serialName: String, override val elementsCount: Int) : SerialDescriptor {
    override fun getElementName(index: Int): String = index.toString()
    override fun isElementOptional(index: Int): Boolean = false
}

/** Writes each item as the element at its position; reads items until the decoder is done. */
abstract class CollectionSerializer<E, C : Collection<E>>(private val element: KSerializer<E>, serialName: String) : KSerializer<C> {
    override val descriptor: SerialDescriptor = CollectionDescriptor(serialName, 1)

    protected abstract fun collect(items: List<E>): C

    override fun serialize(encoder: Encoder, value: C) {
        // Opens a plain structure, so the format is not told the item count; the library begins a
        // collection with the size.
        val output = encoder.beginStructure(descriptor)
        value.forEachIndexed { i, item -> output.encodeSerializableElement(descriptor, i, element, item) }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): C {
        val input = decoder.beginStructure(descriptor)
        val items = ArrayList<E>()
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // Items are appended in arrival order and the index is not used as a position; the
            // library inserts each item at its index and reads in order without indices when
            // decodeSequentially is true.
            items.add(input.decodeSerializableElement(descriptor, index, element))
        }
        input.endStructure(descriptor)
        return collect(items)
    }
}

class ArrayListSerializer<E>(element: KSerializer<E>) : CollectionSerializer<E, List<E>>(element, "kotlin.collections.ArrayList") {
    override fun collect(items: List<E>): List<E> = items
}

class LinkedHashSetSerializer<E>(element: KSerializer<E>) : CollectionSerializer<E, Set<E>>(element, "kotlin.collections.LinkedHashSet") {
    override fun collect(items: List<E>): Set<E> = LinkedHashSet(items)
}

/** Writes each entry as a key element followed by its value element. */
class LinkedHashMapSerializer<K, V>(private val key: KSerializer<K>, private val value: KSerializer<V>) : KSerializer<Map<K, V>> {
    override val descriptor: SerialDescriptor = CollectionDescriptor("kotlin.collections.LinkedHashMap", 2)

    override fun serialize(encoder: Encoder, value: Map<K, V>) {
        val output = encoder.beginStructure(descriptor)
        var index = 0
        for ((k, v) in value) {
            output.encodeSerializableElement(descriptor, index++, key, k)
            output.encodeSerializableElement(descriptor, index++, this.value, v)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Map<K, V> {
        val input = decoder.beginStructure(descriptor)
        val map = LinkedHashMap<K, V>()
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            val k = input.decodeSerializableElement(descriptor, index, key)
            // The value's index is not checked; the library throws unless it is the key's index
            // plus one.
            map[k] = input.decodeSerializableElement(descriptor, input.decodeElementIndex(descriptor), value)
        }
        input.endStructure(descriptor)
        return map
    }
}
