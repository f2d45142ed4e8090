/*
 * Gives access to the SerializedEntry serializer through an instance method; the marker
 * constructor only delegates to the private no-argument one.
 */
package com.jetbrains.codeWithMe.serialization

import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

// Класс-контейнер для доступа к сериализатору
class SerializerProvider private constructor() {
    constructor(marker: DefaultConstructorMarker?) : this()

    fun serializer() : KSerializer<SerializedEntry> {
        return SerializedEntrySerializer as KSerializer<SerializedEntry>
    }
}
