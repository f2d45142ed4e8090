/*
 * Serializes and deserializes ConnectionParams through kotlinx.serialization. ConnectionParams has
 * one required string followed by two optional nullable strings. At object initialization, packed
 * entries are DES-decrypted with a key derived from keyBase and stored in encryptedStrings.
 * decryptString then decrypts one of those entries a second time with its own key and caches the
 * result. The descriptor's names come from that call, so encryptedStrings must be filled before
 * the descriptor is built. deserialize reads elements in order or by index and records the ones it
 * read in a bit mask, while serialize hands the writing to ConnectionParams.writeSelf.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.WARNING)
@OptIn(InternalSerializationApi::class)
object EntrySerializer : GeneratedSerializer<ConnectionParams> {
    /**
     * Seed for every key used here: init XORs it with a constant to get the block key, and each
     * descriptor name's key is another constant XORed with that block key.
     */
    private val keyBase = ActionKeyProvider.create(2300883047884648681L, 2327809318310792576L, null)
        .keyFor(242713068252812L)

    // Кэш для потоков с шифрами
    private val threadCiphers = HashMap<Long, Array<Any>>(13)

    // Зашифрованные строки, распакованные при инициализации
    private val encryptedStrings: Array<String?>

    // Массив расшифрованных строк, кэш
    private val stringCache = arrayOfNulls<String>(7)

    /**
     * Assigned only in init, after encryptedStrings, because building it calls decryptString.
     */
    override val descriptor: SerialDescriptor

    init {
        val key = keyBase xor 0x73932219975L
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val factory = SecretKeyFactory.getInstance("DES")
        val keyBytes = ByteArray(8)
        keyBytes[0] = (key ushr 56).toByte()
        // The key bytes are the long in big-endian order: shifting left by i*8 and then unsigned
        // right by 56 isolates the i-th most significant byte, so 0x0102030405060708 gives bytes 1
        // through 8.
        for (i in 1 until 8) {
            keyBytes[i] = (key shl i * 8 ushr 56).toByte()
        }
        // One initialized cipher decrypts every packed entry, since doFinal returns it to its
        // initialized state for reuse.
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))

        // Два упакованных блока: длина первой записи задана заранее, длина каждой следующей — символом перед ней
        val strings = arrayOfNulls<String>(7)
        var count = 0
        var packed = ""
        var length = packed.length
        // The first entry is 16 characters long; pos starts at -1 because each pass first steps
        // over the length character that comes before an entry.
        var chunk = 16
        var pos = -1
        var lastBlock = false
        while (true) {
            pos++
            val part = packed.substring(pos, pos + chunk)
            // The characters go to bytes through ISO-8859-1, which maps codes 0-255 one to one.
            // They are then decrypted, decoded by decodeBytes and interned.
            strings[count++] = decodeBytes(cipher.doFinal(part.toByteArray(Charset.forName("ISO-8859-1")))).intern()
            pos += chunk
            // If characters remain, the code of the character at pos gives the next entry's
            // length.
            if (pos < length) {
                chunk = packed[pos].code
                continue
            }
            if (lastBlock) {
                break
            }
            packed = ""
            length = packed.length
            // The second block's first entry is 32 characters long (the code of a space), and
            // lastBlock ends the loop once this block is used up.
            chunk = ' '.code
            pos = -1
            lastBlock = true
        }
        encryptedStrings = strings

        // The element flags mark index 0 as required and indices 1 and 2 as optional, matching the
        // nullable serializers in childSerializers.
        descriptor = PluginGeneratedSerialDescriptor(
            serialName = decryptString(20100, 0x1c9a79ffeb932c35L xor key),
            generatedSerializer = this,
            elementsCount = 3
        ).apply {
            addElement(decryptString(30300, 0x1832e785877094ecL xor key), isOptional = false)
            addElement(decryptString(28453, 0x42710737594a8d91L xor key), isOptional = true)
            addElement(decryptString(7156, 0x2ddc3fa44d48f941L xor key), isOptional = true)
        }
    }

    /**
     * The order must match the descriptor: a plain string at index 0 and nullable strings at
     * indices 1 and 2.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer().nullable, String.serializer().nullable)

    override fun deserialize(decoder: Decoder): ConnectionParams {
        var bitMask0 = 0
        var local0: String? = null
        var local1: String? = null
        var local2: String? = null
        // Together with decodeSequentially, flags picks the decoding mode; a null value forces the
        // in-order pass.
        val flags = EncodedPayload.cache()
        val decoder = decoder.beginStructure(descriptor)
        val sequential = flags == null || decoder.decodeSequentially()
        if (sequential) {
            local0 = decoder.decodeStringElement(descriptor = descriptor, index = 0)
            local1 = decoder.decodeNullableSerializableElement(
                descriptor = descriptor, index = 1,
                deserializer = String.serializer(), previousValue = local1
            )
            local2 = decoder.decodeNullableSerializableElement(
                descriptor = descriptor, index = 2,
                deserializer = String.serializer(), previousValue = local2
            )
            // Setting all bits marks every element as read after the in-order pass.
            bitMask0 = 0x7FFFFFFF
        }
        // This loop runs when the format is not sequential, and also when flags is null, right
        // after the in-order pass.
        if (!sequential || flags == null) {
            // Поэлементное декодирование; без флагов ветки проваливаются в следующие
            loop@ while (true) {
                val index = decoder.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0, 1, 2 -> {}
                    else -> throw UnknownFieldException(index)
                }
                // Without flags, reading index 0 falls through to indices 1 and 2 and then leaves
                // the loop. With flags, each index reads only its own element and goes back for
                // the next index.
                if (index == 0) {
                    local0 = decoder.decodeStringElement(descriptor = descriptor, index = 0)
                    // Bit n records element n, so input holding only elements 0 and 2 yields a
                    // bitMask0 of 0b101.
                    bitMask0 = bitMask0 or 0b1
                    if (flags != null) continue@loop
                }
                if (index <= 1) {
                    local1 = decoder.decodeNullableSerializableElement(
                        descriptor = descriptor, index = 1,
                        deserializer = String.serializer(), previousValue = local1
                    )
                    bitMask0 = bitMask0 or 0b10
                    if (flags != null) continue@loop
                }
                local2 = decoder.decodeNullableSerializableElement(
                    descriptor = descriptor, index = 2,
                    deserializer = String.serializer(), previousValue = local2
                )
                bitMask0 = bitMask0 or 0b100
                if (flags == null) break@loop
            }
        }
        decoder.endStructure(descriptor)
        // The mask, the three values and null go to the ConnectionParams constructor; an element
        // that was not read stays null.
        return ConnectionParams(bitMask0, local0, local1, local2, null)
    }

    // Декодирование байтов в символы в упрощённом UTF-8
    private fun decodeBytes(bytes: ByteArray): String {
        var count = 0
        val length = bytes.size
        val chars = CharArray(length)
        var i = 0
        while (i < length) {
            val b = 0xff and bytes[i].toInt()
            // Bytes below 192 become one char each, for example 0x41 gives 'A'; this includes
            // 128-191, which are passed through as they are.
            if (b < 192) {
                chars[count++] = b.toChar()
            } else if (b < 224) {
                i++
                chars[count++] = (((b and 0x1f) shl 6) or (bytes[i].toInt() and 0x3f)).toChar()
            } else if (i < length - 2) {
                i++
                val high = ((b and 0xf) shl 12) or ((bytes[i].toInt() and 0x3f) shl 6)
                i++
                chars[count++] = (high or (bytes[i].toInt() and 0x3f)).toChar()
            }
            i++
        }
        // Multi-byte forms yield one char, so count can be less than length and only the filled
        // prefix is used.
        return String(chars, 0, count)
    }

    /**
     * Finds its slot by XORing id with the low 15 bits of key and a constant; the result must fall
     * in 0..6, the size of both string arrays.
     */
    private fun decryptString(id: Int, key: Long): String {
        // Вычисляем индекс в массиве строк
        val index = (id xor ((key and 0x7fff).toInt()) xor 0x2804)

        // Each slot is decrypted only once; later calls for the same index return the cached
        // string without touching the cipher.
        if (stringCache[index] == null) {
            val threadId = Thread.currentThread().id
            var ciphers = threadCiphers[threadId]
            // Cipher objects are built once per thread, and any failure while creating them is
            // rethrown as a RuntimeException that wraps the cause.
            if (ciphers == null) {
                try {
                    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
                    val factory = SecretKeyFactory.getInstance("DES")
                    val ivSpec = IvParameterSpec(ByteArray(8))
                    ciphers = arrayOf<Any>(cipher, factory, ivSpec)
                    threadCiphers[threadId] = ciphers
                } catch (e: Exception) {
                    throw RuntimeException("com/jetbrains/codeWithMe/b/S", e)
                }
            }

            // Создаем ключ и расшифровываем строку
            val keyBytes = ByteArray(8)
            // This is the same big-endian byte split as in init, written out byte by byte.
            keyBytes[0] = (key ushr 56).toByte()
            keyBytes[1] = (key shl 8 ushr 56).toByte()
            keyBytes[2] = (key shl 16 ushr 56).toByte()
            keyBytes[3] = (key shl 24 ushr 56).toByte()
            keyBytes[4] = (key shl 32 ushr 56).toByte()
            keyBytes[5] = (key shl 40 ushr 56).toByte()
            keyBytes[6] = (key shl 48 ushr 56).toByte()
            keyBytes[7] = (key shl 56 ushr 56).toByte()

            val desKeySpec = DESKeySpec(keyBytes)
            val secretKey: SecretKey = (ciphers[1] as SecretKeyFactory).generateSecret(desKeySpec)
            (ciphers[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, ciphers[2] as IvParameterSpec)

            // The stored entry goes back to bytes through ISO-8859-1 before the second decryption,
            // the same way init read the packed block.
            val encrypted = encryptedStrings[index]!!.toByteArray(Charset.forName("ISO-8859-1"))
            val decrypted = (ciphers[0] as Cipher).doFinal(encrypted)
            stringCache[index] = decodeBytes(decrypted)
        }

        return stringCache[index]!!
    }

    /**
     * The begin and end calls on the structure must wrap writeSelf, which writes the elements
     * against this descriptor.
     */
    override fun serialize(encoder: Encoder, value: ConnectionParams) {
        val compositeOutput = encoder.beginStructure(descriptor)
        ConnectionParams.writeSelf(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }
}
