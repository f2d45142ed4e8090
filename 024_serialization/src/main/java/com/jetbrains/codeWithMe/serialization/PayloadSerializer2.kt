/*
 * Serializes and deserializes SessionPayload as a five-element structure for
 * kotlinx.serialization. The descriptor's serial name and element names are not kept as plain
 * literals: init decrypts a packed string table with a DES key derived from seed, and
 * decryptString later decrypts single entries on demand, caching each result in decodedStrings.
 * serialize hands the element writes to SessionPayload.writeSelf, while deserialize reads elements
 * either in order or by index and records which ones it saw in a bit mask passed to the
 * SessionPayload constructor. childSerializers lists the element serializers in the same order as
 * the descriptor's elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@Deprecated(
    message = "This synthesized declaration should not be used directly",
    level = DeprecationLevel.WARNING
)
@OptIn(InternalSerializationApi::class)
object PayloadSerializer2 : GeneratedSerializer<SessionPayload> {
    /**
     * [seed] is the base value from which the DES keys of the string table are derived.
     * [strings] holds the still encrypted element names, [decodedStrings] the decrypted ones.
     * [cipherPool] caches one cipher, key factory and IV per thread.
     */
    private val seed: Long =
        ActionKeyProvider.create(-4094334812395896783L, 5553747771465314299L, null).deriveKey(44595091197543L)
    /**
     * Keyed by Thread.id; the shown code only adds entries, lazily in decryptString, and never
     * removes them.
     */
    private val cipherPool: HashMap<Long, Array<Any>>

    /**
     * Filled in init with up to nine ciphertext entries, one per decoded chunk.
     */
    private val strings: Array<String?>

    /**
     * Same length as strings; a null slot means that entry has not been decrypted yet.
     */
    private val decodedStrings: Array<String?>
    /**
     * Assigned last in init because its names come from decryptString, which needs strings and
     * decodedStrings already set.
     */
    override val descriptor: SerialDescriptor

    init {
        // The same keyBase is XORed into every key passed to decryptString below, so init and the
        // lookups share one base.
        val keyBase = seed xor 0x57c20eefe7edL
        cipherPool = HashMap(13)
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val byteBuffer = ByteArray(8)
        // Splits the long into eight big-endian bytes: byte i is bits 63-8i down to 56-8i, so
        // 0x0102030405060708 becomes 01, 02, up to 08.
        byteBuffer[0] = (keyBase ushr 56).toByte()
        for (i in 1..7) {
            byteBuffer[i] = ((keyBase shl (i shl 3)) ushr 56).toByte()
        }
        val key = keyFactory.generateSecret(DESKeySpec(byteBuffer))
        // A zero IV is used both here and in the per-thread cipher in decryptString.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(ByteArray(8)))

        // Two packed blocks: each entry is prefixed by its length, the first entry's length is fixed
        val table = arrayOfNulls<String>(9)
        var count = 0
        var packed = ""
        var packedLength = "".length
        // The first entry's length is the char code of '8', which is 56.
        var chunkLength = '8'.code
        // Starts at -1 because each loop pass increments it first, which skips the length char
        // that precedes every later entry: pass one reads 0 until 56, then the char at 56 gives
        // the next length and reading resumes at 57.
        var offset = -1
        var secondBlock = false
        while (true) {
            offset++
            val chunk = packed.substring(offset, offset + chunkLength)
            // Each char holds one ciphertext byte in 0..255, so ISO_8859_1 maps it back to exactly
            // that byte before decryption; results are interned.
            table[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
            offset += chunkLength
            // More data remains in this block, so the char at offset is read as the next entry's
            // length.
            if (offset < packedLength) {
                chunkLength = packed[offset].code
                continue
            }
            // Leaving the loop is only possible after the second block has been consumed.
            if (secondBlock) {
                break
            }
            // Switches to the second block, whose first entry has a fixed length of 16.
            packed = ""
            packedLength = "".length
            chunkLength = 16
            offset = -1
            secondBlock = true
        }
        strings = table
        decodedStrings = arrayOfNulls(9)

        // Elements 2 to 4 are added as optional and 0 and 1 as required, matching the non-null and
        // nullable serializers in childSerializers.
        descriptor = PluginGeneratedSerialDescriptor(decryptString(26353, 0x6826d5ee3ea818cdL xor keyBase), this, 5).apply {
            addElement(decryptString(14539, 0x73e98e3f889a46feL xor keyBase), false)
            addElement(decryptString(1792, 0x7a8b7462e21ef937L xor keyBase), false)
            addElement(decryptString(11139, 0x2af1057fa1d9d5b1L xor keyBase), true)
            addElement(decryptString(19847, 0x4b896c23099a33b3L xor keyBase), true)
            addElement(decryptString(23893, 0x3683c224dbf9a364L xor keyBase), true)
        }
    }

    /**
     * writeSelf writes the elements into the composite encoder, so it must run between
     * beginStructure and endStructure.
     */
    override fun serialize(encoder: Encoder, value: SessionPayload) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        SessionPayload.writeSelf(value, output, serialDesc)
        output.endStructure(serialDesc)
    }

    override fun deserialize(decoder: Decoder): SessionPayload {
        val serialDesc = descriptor
        // Bit n is set once element n is read; the sequential path sets all bits at once with
        // Int.MAX_VALUE.
        var bitMask0 = 0
        var local0: String? = null
        var local1: ClientInfo? = null
        var local2: String? = null
        var local3: List<String>? = null
        var local4: String? = null
        val flowTokens = FlowGuard.tokens()
        val input = decoder.beginStructure(serialDesc)
        // A null token table forces the sequential branch whatever decodeSequentially reports.
        val sequential = flowTokens == null || input.decodeSequentially()
        if (sequential) {
            local0 = input.decodeStringElement(serialDesc, 0)
            local1 = input.decodeSerializableElement(serialDesc, 1, InfoSerializer(), local1)
            local2 = input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer, local2)
            local3 = input.decodeNullableSerializableElement(serialDesc, 3, ArrayListSerializer(StringSerializer), local3)
            local4 = input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer, local4)
            bitMask0 = Int.MAX_VALUE
        }
        // Without a token table every element falls through to the ones after it
        if (!sequential || flowTokens == null) {
            while (true) {
                val index = input.decodeElementIndex(serialDesc)
                // -1 is the decoder's signal that no elements remain.
                if (index == -1) {
                    break
                }
                if (index !in 0..4) {
                    throw UnknownFieldException(index)
                }
                // The index comparisons form a chain; with a token table present, each branch
                // reads only its own element and continues, so index 2 reads local2 alone.
                if (index <= 0) {
                    local0 = input.decodeStringElement(serialDesc, 0)
                    bitMask0 = bitMask0 or 1
                    if (flowTokens != null) {
                        continue
                    }
                }
                if (index <= 1) {
                    local1 = input.decodeSerializableElement(serialDesc, 1, InfoSerializer(), local1)
                    bitMask0 = bitMask0 or 2
                    if (flowTokens != null) {
                        continue
                    }
                }
                if (index <= 2) {
                    local2 = input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer, local2)
                    bitMask0 = bitMask0 or 4
                    if (flowTokens != null) {
                        continue
                    }
                }
                if (index <= 3) {
                    local3 = input.decodeNullableSerializableElement(serialDesc, 3, ArrayListSerializer(StringSerializer), local3)
                    bitMask0 = bitMask0 or 8
                    if (flowTokens != null) {
                        continue
                    }
                }
                // Reached for index 4, or by falling through from a lower index when there is no
                // token table.
                local4 = input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer, local4)
                bitMask0 = bitMask0 or 0x10
                if (flowTokens == null) {
                    break
                }
            }
        }
        input.endStructure(serialDesc)
        return SessionPayload(
            bitMask0,
            local0,
            local1,
            local2,
            local3,
            local4,
            null
        )
    }

    /**
     * Order must match the element indices given to addElement in init.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            StringSerializer,
            InfoSerializer(),
            StringSerializer.nullable,
            ArrayListSerializer(StringSerializer).nullable,
            StringSerializer.nullable
        )
    }

    /**
     * Decodes modified UTF-8 bytes; a truncated three-byte sequence at the end is skipped.
     * @param bytes array of modified Unicode bytes.
     * @return the decoded string.
     */
    private fun decodeModifiedUtf8(bytes: ByteArray): String {
        val characterBuffer = CharArray(bytes.size)
        var count = 0
        var i = 0
        while (i < bytes.size) {
            // Lead bytes 0..191 become one char each; 192..223 start a two-byte sequence, so 0xC3
            // 0xA9 gives (3 shl 6) or 0x29 = 0xE9.
            when (bytes[i].toInt() and 0xff) {
                in 0..191 -> {
                    characterBuffer[count] = (bytes[i].toInt() and 0xff).toChar()
                    count += 1
                }

                in 192..223 -> {
                    characterBuffer[count] =
                        (((bytes[i].toInt() and 0x1f) shl 6) or (bytes[i + 1].toInt() and 0x3f)).toChar()
                    count += 1
                    i += 1
                }

                else -> {
                    // Lead bytes 224..255 take three bytes; 0xE2 0x82 0xAC gives (2 shl 12) or (2
                    // shl 6) or 0x2C = 0x20AC.
                    if (i < characterBuffer.size - 2) {
                        characterBuffer[count] =
                            (((bytes[i].toInt() and 0x0f) shl 12) or ((bytes[i + 1].toInt() and 0x3f) shl 6) or (bytes[i + 2].toInt() and 0x3f)).toChar()
                        count += 1
                        i += 2
                    }
                }
            }
            i += 1
        }
        // Each char consumes at least one byte, so count never exceeds bytes.size and only the
        // filled prefix is returned.
        return String(characterBuffer, 0, count)
    }

    /**
     * @param i string index.
     * @param k encryption key.
     * @return decrypted string at index [i].
     */
    private fun decryptString(i: Int, k: Long): String {
        // The caller's i and k together select the table slot; the low 15 bits of k are mixed in,
        // so changing k alone moves the index.
        val idx = (i xor (k and 32767).toInt()) xor 26807
        // Each entry is decrypted at most once; later calls return the cached string.
        if (decodedStrings[idx] == null) {
            val en: Array<Any> = try {
                val threadId = Thread.currentThread().id
                var cached = cipherPool[threadId]
                if (cached == null) {
                    cached = arrayOf(
                        Cipher.getInstance("DES/CBC/PKCS5Padding"),
                        SecretKeyFactory.getInstance("DES"),
                        IvParameterSpec(ByteArray(8))
                    )
                    cipherPool[threadId] = cached
                }
                cached
            } catch (e: Exception) {
                // Any failure creating the cipher or key factory is rethrown as an unchecked
                // RuntimeException.
                throw RuntimeException("com/jetbrains/codeWithMe/b/h", e)
            }
            val keyBytes = ByteArray(8)
            // Same big-endian byte split as in init, here over the per-entry key k.
            keyBytes[0] = (k ushr 56).toByte()
            for (it in 1..7) {
                keyBytes[it] = ((k shl (it shl 3)) ushr 56).toByte()
            }
            val cipher = en[0] as Cipher
            // Re-initialized on every cache miss because each entry has its own key.
            cipher.init(
                Cipher.DECRYPT_MODE,
                (en[1] as SecretKeyFactory).generateSecret(DESKeySpec(keyBytes)),
                en[2] as IvParameterSpec
            )
            decodedStrings[idx] = decodeModifiedUtf8(
                cipher.doFinal(
                    strings[idx]!!.toByteArray(
                        Charsets.ISO_8859_1
                    )
                )
            )
        }
        return decodedStrings[idx]!!
    }
}
