// Stand-in of the host's API, written from this project's callers.
package kotlinx.serialization.descriptors

/** Describes the shape of a serialized value: its name and the names of its elements. */
interface SerialDescriptor {
    val serialName: String
    val elementsCount: Int
    fun getElementName(index: Int): String
    fun isElementOptional(index: Int): Boolean
}

enum class PrimitiveKind { STRING, INT, LONG }

fun PrimitiveSerialDescriptor(serialName: String, kind: PrimitiveKind): SerialDescriptor = PrimitiveDescriptor(serialName, kind)

private class PrimitiveDescriptor(override val serialName: String, val kind: PrimitiveKind) : SerialDescriptor {
    override val elementsCount: Int get() = 0
    // This throws IndexOutOfBoundsException, while kotlinx.serialization throws
    // IllegalStateException for elements of a primitive descriptor.
    override fun getElementName(index: Int): String = throw IndexOutOfBoundsException("$serialName ($kind) has no elements")
    override fun isElementOptional(index: Int): Boolean = throw IndexOutOfBoundsException("$serialName ($kind) has no elements")
    override fun toString(): String = "$serialName($kind)"
}
