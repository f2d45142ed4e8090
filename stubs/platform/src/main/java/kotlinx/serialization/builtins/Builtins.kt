// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.builtins

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.StringSerializer

fun <E> ListSerializer(elementSerializer: KSerializer<E>): KSerializer<List<E>> = ArrayListSerializer(elementSerializer)

fun <K, V> MapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> =
    LinkedHashMapSerializer(keySerializer, valueSerializer)

/**
 * Always wraps the serializer, even one that already takes null; the library hands such a
 * serializer back as it is.
 */
val <T : Any> KSerializer<T>.nullable: KSerializer<T?>
    get() = NullableSerializer(this)

fun String.Companion.serializer(): KSerializer<String> = StringSerializer

fun Int.Companion.serializer(): KSerializer<Int> = IntSerializer
