/*
 * Serializes and deserializes a Message as a two-element structure, with a URI at index 0 handled
 * by UriSerializer and a string-to-string map at index 1. The init block builds a DES/CBC cipher
 * from a value supplied by ActionKeyProvider and decrypts a table of strings. decryptString then
 * turns entries of that table into the serial name and element names that go into the descriptor.
 * serialize hands element writing to Message.write, while deserialize reads elements and passes a
 * bit mask of the ones it found to the Message constructor; both need descriptor, which is set
 * only when init completes.
 */
package com.jetbrains.codeWithMe.serialization

import java.net.URI

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

import com.jetbrains.rdserver.actions.ActionKeyProvider

object UriMapSerializer : GeneratedSerializer<Message> {

    /**
     * Cipher objects keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an
     * IvParameterSpec in slots 0, 1 and 2, which decryptString reads back through casts.
     */
    private val ciphers: HashMap<Long, Array<Any?>> = HashMap(13)

    /**
     * Property initializers run in declaration order, so seed is set before init reads it.
     */
    private val seed: Long = ActionKeyProvider.create(-9183146733874494611L, 3157624158904414037L, null)
        .keyFor(194833617277150L)
    override lateinit var descriptor: SerialDescriptor
    private lateinit var encryptedStrings: Array<String?>
    private lateinit var cache: Array<String?>

    init {
        try {
            // This 64-bit value supplies the bytes of the DES key, and it is also XORed into each
            // decryptString key argument, so every name in the descriptor depends on it.
            var key = seed xor 0x26e71a16ba24L
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            val keyFactory = SecretKeyFactory.getInstance("DES")
            var keyBytes = ByteArray(8)
            keyBytes[0] = (key ushr 56).toByte()
            var i = 1
            while (i < 8) {
                // Bytes are taken most significant first: shifting left by i*8 and then unsigned
                // right by 56 isolates byte i, e.g. key 0x0102030405060708 with i=1 gives 0x02.
                keyBytes[i] = (key shl i * 8 ushr 56).toByte()
                i++
            }
            var secretKey: SecretKey = keyFactory.generateSecret(DESKeySpec(keyBytes))
            // The IV of eight zero bytes matches the one that decryptString creates, so both paths
            // decrypt in the same way.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(ByteArray(8)))
            // The string table is stored in two parts; each segment is prefixed by its length.
            val strings = arrayOfNulls<String>(6)
            var j = 0
            var data = ""
            i = "".length
            var c = '\u0010'
            var ivIndex = -1
            var secondPart = false
            // Each pass decrypts the c characters that follow the current position as one entry,
            // and the character after that segment gives the next length; when the first part is
            // used up, the loop switches once to the second part and then stops.
            while (true) {
                // Steps past the length character so the slice starts at the segment itself.
                ivIndex++
                var seg = data.substring(ivIndex, ivIndex + c.code)
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the segment's
                // chars convert back to the ciphertext bytes unchanged.
                var plain = cipher.doFinal(seg.toByteArray(Charsets.ISO_8859_1))
                strings[j++] = decodeUtf8(plain).intern()
                ivIndex += c.code
                if (ivIndex < i) {
                    c = data[ivIndex]
                    continue
                }
                if (secondPart) break
                data = ""
                i = "".length
                c = ' '
                ivIndex = -1
                secondPart = true
            }
            encryptedStrings = strings
            // Has the same indices as encryptedStrings and holds decrypted text, which
            // decryptString fills on first use.
            this.cache = arrayOfNulls<String>(6)
            val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
                decryptString(3024, 0x25b7557e3dc51ea2L xor key),
                this, 2
            )
            // Passing false marks the element as not optional, so both elements are required.
            pluginGeneratedSerialDescriptor.addElement(
                decryptString(
                    31662,
                    0x4b83b68848556edeL xor key
                ), false
            )
            pluginGeneratedSerialDescriptor.addElement(
                decryptString(
                    10910,
                    0x7053ae4cb8263febL xor key
                ), false
            )
            descriptor = pluginGeneratedSerialDescriptor
        } catch (th: Throwable) {
            // rethrow throws its argument itself, so this outer throw never runs and callers get
            // the original exception, not a wrapper.
            throw rethrow(th)
        }
    }

    /**
     * Order must follow the descriptor's element indices: 0 for the URI, 1 for the map.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            UriSerializer,
            LinkedHashMapSerializer<String, String>(StringSerializer, StringSerializer)
        )
    }

    override fun serialize(encoder: Encoder, value: Message) {
        val serialDescriptor = descriptor
        // Message.write has to run between beginStructure and endStructure on the same descriptor.
        val cOutput = encoder.beginStructure(serialDescriptor)
        Message.write(value, cOutput, serialDescriptor)
        cOutput.endStructure(serialDescriptor)
    }

    override fun deserialize(decoder: Decoder): Message {
        try {
            var uri: URI? = null
            var map: Map<String, String>? = null
            val serialDescriptor: SerialDescriptor = descriptor
            // Bit mask of the elements read: bit 0 for the URI and bit 1 for the map. An input
            // holding only the map yields 2.
            var isNotLast = 0
            var nextIndex: Int

            val cInput = decoder.beginStructure(serialDescriptor)

            // When the decoder reports sequential decoding, it supplies the elements in index
            // order, so no index loop is needed.
            if (!cInput.decodeSequentially()) {
                while (true) {
                    nextIndex = cInput.decodeElementIndex(serialDescriptor)
                    // -1 is the decoder's end-of-structure marker.
                    if (nextIndex != -1) {
                        if (nextIndex == 0) {
                            // The earlier uri is passed as the old value, so a repeated index 0 is
                            // handed the value already read.
                            uri = cInput.decodeSerializableElement(
                                serialDescriptor, 0,
                                UriSerializer, uri
                            )

                            isNotLast = isNotLast or 1
                        } else if (nextIndex == 1) {
                            map = cInput.decodeSerializableElement(
                                serialDescriptor, 1,
                                LinkedHashMapSerializer<String, String>(
                                    StringSerializer,
                                    StringSerializer
                                ),
                                map
                            )

                            isNotLast = isNotLast or 2
                        } else {
                            // Any index other than 0 or 1 has no matching element in the
                            // descriptor.
                            throw UnknownFieldException(nextIndex)
                        }
                    } else {
                        break
                    }
                }

            } else {
                try {
                    uri = cInput.decodeSerializableElement(
                        serialDescriptor,
                        0,
                        UriSerializer,
                        null
                    )
                } catch (e: UnknownFieldException) {
                    throw unknownFieldOf(e)
                }
                map = cInput.decodeSerializableElement(
                    serialDescriptor, 1,
                    LinkedHashMapSerializer<String, String>(StringSerializer, StringSerializer),
                    null
                )
                // Int.MAX_VALUE sets every bit, which marks both elements as present.
                isNotLast = Int.MAX_VALUE
            }

            cInput.endStructure(serialDescriptor)

            return Message(isNotLast, uri, map, null)
        } catch (th: Throwable) {
            throw rethrow(th)
        }
    }

    /**
     * Declared to return RuntimeException but always throws its argument, so no value is ever
     * returned.
     */
    private fun rethrow(thrown: Throwable): RuntimeException {
        throw thrown
    }

    /**
     * Returns e unchanged, so the caller rethrows the same exception.
     */
    private fun unknownFieldOf(e: UnknownFieldException): UnknownFieldException {
        return e
    }

    /**
     * Decodes bytes in a modified UTF-8 form; an incomplete trailing three-byte sequence is skipped.
     */
    private fun decodeUtf8(bytes: ByteArray): String {
        var charIndex = 0
        // One char per byte is the most the output can need, since each decoded char uses at least
        // one byte.
        val utf16 = CharArray(bytes.size)
        var byteIndex = 0

        while (byteIndex < bytes.size) {
            val item = bytes[byteIndex].toInt() and 0xFF

            // Bytes below 192 are copied as single chars, and this includes stray continuation
            // bytes from 128 to 191.
            if (item < 192) {
                utf16[charIndex++] = item.toChar()
            } else if (item < 224) {
                // Two-byte form: 5 bits from the lead byte and 6 from the next, e.g. 0xC3 0xA9
                // gives (3 shl 6) or 0x29 = 0xE9.
                utf16[charIndex++] = (item and 31 shl 6 or (bytes[++byteIndex].toInt() and 63)).toChar()
            } else if (byteIndex < bytes.size - 2) {
                val middle = (bytes[++byteIndex].toInt() and 63 shl 6).toChar()
                // Three-byte form: 4 + 6 + 6 bits, e.g. 0xE2 0x82 0xAC gives 0x2000 or 0x80 or
                // 0x2C = 0x20AC.
                utf16[charIndex++] = (item and 15 shl 12 or middle.code or (bytes[++byteIndex].toInt() and 63)).toChar()
            }

            // Moves past the last byte that this step consumed.
            byteIndex++
        }

        return String(utf16, 0, charIndex)
    }

    private fun decryptString(i: Int, key: Long): String {
        try {
            // Combines i, the low 15 bits of key and a constant to get a table slot, which must
            // fall within the six entries of cache and encryptedStrings.
            val index = i xor (key and 0x7fffL).toInt() xor 27517
            // Each entry is decrypted once, and later calls return the cached text.
            if (cache[index] == null) {
                val parts: Array<Any?>
                try {
                    parts = ciphers.computeIfAbsent(
                        Thread.currentThread().id
                    ) { _: Long ->
                        arrayOf<Any?>(
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"), IvParameterSpec(
                                ByteArray(8)
                            )
                        )
                    }
                } catch (e: Exception) {
                    // A failure to obtain the cipher objects is wrapped in a RuntimeException.
                    throw RuntimeException("com/jetbrains/codeWithMe/b/O", e)
                }
                var i2 = 1
                var keyBytes = ByteArray(8)
                keyBytes[0] = (key ushr 56).toByte()
                while (i2 < 8) {
                    keyBytes[i2] = (key shl i2 * 8 ushr 56).toByte()
                    i2++
                }
                var secretKey: SecretKey =
                    (parts[1] as SecretKeyFactory).generateSecret(DESKeySpec(keyBytes))
                (parts[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, parts[2] as IvParameterSpec)
                var bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
                var decoded: String = decodeUtf8((parts[0] as Cipher).doFinal(bytes))
                cache[index] = decoded
            }
            // Non-null here, since a miss stored the decoded text above.
            return cache[index]!!
        } catch (th: Throwable) {
            throw rethrow(th)
        }
    }
}
