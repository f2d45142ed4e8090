/*
 * Serializes and deserializes StringPair as a structure of two string elements with
 * kotlinx.serialization. When the object initializes, a DES key derived from ActionKeyProvider
 * decrypts a table of six strings, and decryptString then supplies the descriptor's serial name
 * and both element names. decryptString decrypts single table entries with a per-call key, using
 * cipher objects kept per thread, and caches each plaintext. serialize hands field writing to
 * StringPair.write$Self, while deserialize reads the elements in order or by index and passes a
 * bitmask of the elements it read to the StringPair constructor.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object StringPairSerializer : GeneratedSerializer<StringPair> {
    /**
     * Computed once; init uses it xor-ed with a constant, and decryptString receives per-string
     * keys built from it.
     */
    private val key: Long = ActionKeyProvider.create(-774024812246172908L, -4927348295907542035L, null)
        .deriveKey(145368616364451L)
    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, in that order.
     */
    private val cipherContexts = java.util.HashMap<Long, Array<Any?>?>(13)
    /**
     * Encrypted entries held as ISO-8859-1 text, one byte per char; decodedCache holds their
     * plaintext at the same indices and is filled lazily.
     */
    private lateinit var strings: Array<String?>
    private lateinit var decodedCache: Array<String?>

    /**
     * Assigned only at the end of init, because its names need strings and decodedCache to be
     * ready.
     */
    override val descriptor: SerialDescriptor

    init {
        val key = this.key xor 0x6DB69709C518L

        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val factory = SecretKeyFactory.getInstance("DES")

        run {
            // Decrypt all strings
            val bytes = ByteArray(8)
            // Big-endian layout: byte j holds bits 63-8j down to 56-8j, so 0x0102030405060708
            // gives the bytes 01 through 08.
            bytes[0] = (key ushr 56).toByte()
            for (j in 1..<8) {
                bytes[j] = (key shl j * 8 ushr 56).toByte()
            }

            val spec = DESKeySpec(bytes)
            val secret = factory.generateSecret(spec)

            // A zero IV is used for every block.
            cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(ByteArray(8)))

            val result = arrayOfNulls<String>(6)
            var i = 0
            var last = ""
            var end = last.length
            // The first block is 40 bytes long, and indexer starts at -1 so the increment below
            // lands on the block's first byte.
            var blockLength = '('.code
            var indexer = -1
            // Each following block is preceded by a char holding its length
            start@ while (true) {
                indexer++
                var block = last.substring(indexer, indexer + blockLength)
                var phase = -1
                while (true) {
                    val data = block.toByteArray(charset("ISO-8859-1"))
                    // Each block decrypts to one entry, stored in order through i.
                    val result2 = decodeModifiedUtf8(cipher.doFinal(data)).intern()
                    result[i++] = result2

                    indexer += blockLength
                    // With data left, the char after the block gives the next length; in phase -1
                    // control restarts the outer loop, and in phase 0 the inner loop goes on.
                    if (indexer < end) {
                        blockLength = last[indexer].code
                        if (phase != 0) {
                            continue@start
                        }
                    } else if (phase == 0) {
                        break@start
                    } else {
                        // Switch to the second encrypted blob
                        last = ""
                        end = last.length
                        blockLength = 16
                        indexer = -1
                    }
                    indexer++
                    block = last.substring(indexer, indexer + blockLength)
                    phase = 0
                }
            }

            strings = result
            decodedCache = arrayOfNulls(6)
        }

        // The descriptor has 2 elements, and neither is marked optional.
        val desc = PluginGeneratedSerialDescriptor(
            decryptString(31950, 0x4A1B4A95D2F9541CL xor key),
            this,
            2
        )
        desc.addElement(decryptString(31860, 0x7251CC4DD43A54A5L xor key), false)
        desc.addElement(decryptString(18525, 0x691F2D9041A5E08EL xor key), false)
        descriptor = desc
    }

    override fun serialize(encoder: Encoder, value: StringPair) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        StringPair.`write$Self`(value, composite, desc)
        composite.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): StringPair {
        // Only whether this is null affects decoding.
        val flags = EncodedPayload.cacheItems()

        var fields = 0
        var stringA: String? = null
        var stringB: String? = null

        decoder.beginStructure(descriptor).let { i ->
            var proceed = true

            // The sequential path reads both elements in order and sets every low 31 bits of
            // fields; with flags present it is the only path used.
            if (flags == null || i.decodeSequentially()) {
                stringA = i.decodeStringElement(descriptor, 0)
                stringB = i.decodeStringElement(descriptor, 1)
                fields = 0x7FFFFFFF

                // Without [flags] the element loop still runs afterwards
                proceed = flags == null
            }

            if (proceed) {
                loop@ while (true) {
                    // -1 marks the end of the structure; any index other than 0 or 1 is rejected.
                    when (val index = i.decodeElementIndex(descriptor)) {
                        -1 -> break@loop
                        0 -> {
                            // Bit 0 marks element 0 and bit 1 marks element 1, so reading only
                            // element 1 leaves fields at 0b10.
                            fields = fields or 0b1; stringA = i.decodeStringElement(descriptor, 0)
                            // If [flags] is null, the second element is read as well and the loop stops
                            if (flags == null) {
                                fields = fields or 0b10; stringB = i.decodeStringElement(descriptor, 1)
                                break@loop
                            }
                        }
                        1 -> {
                            fields = fields or 0b10; stringB = i.decodeStringElement(descriptor, 1)
                            // If [flags] is null, stop the loop; otherwise, keep loop alive
                            if (flags == null) {
                                break@loop
                            }
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }

            i.endStructure(descriptor)
        }

        return StringPair(fields, stringA, stringB, null)
    }

    /**
     * Both children are StringSerializer, one for each string element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(StringSerializer, StringSerializer)

    /**
     * Decodes the modified UTF-8 form: lead bytes below 0xC0 stand alone, 0xC0-0xDF take 5+6 bits,
     * and higher leads take 4+6+6 bits; for example, 0xC3 0xA9 gives (0x03 shl 6) or 0x29 = 0xE9.
     */
    private fun decodeModifiedUtf8(bytes: ByteArray): String {
        val cs = CharArray(bytes.size)
        var i = 0
        var count = 0

        while (i < cs.size) {
            val b = bytes[i].toInt() and 0xFF
            if (b < 0xC0) { // Single-byte sequence
                cs[count++] = b.toChar()
            } else if (b < 0xE0) { // Two-byte sequence
                cs[count++] = ((b and 0x1F) shl 6 or
                        (bytes[++i].toInt() and 0x3F)).toChar()
            } else { // Three-byte sequence
                // A three-byte lead with fewer than two bytes after it produces no char.
                if (i < cs.size - 2) {
                    cs[count++] = ((b and 0x0F) shl 12 or
                            ((bytes[++i].toInt() and 0x3F) shl 6) or
                            (bytes[++i].toInt() and 0x3F)).toChar()
                }
            }
            i++
        }

        // count never exceeds bytes.size and is smaller whenever multi-byte sequences occur.
        return String(cs, 0, count)
    }

    private fun decryptString(index: Int, key: Long): String {
        // Both callers rely on this mix of index, the key's low 15 bits and 0x108 yielding a slot
        // in the six-entry table.
        val cipherIndex = (index xor (key and 32767).toInt()) xor 0x108

        // Each slot is decrypted at most once; later calls return the cached text.
        if (decodedCache[cipherIndex] == null) {
            val decryption = try {
                // The context for a thread is created on its first cache miss and then reused.
                cipherContexts.getOrPut(Thread.currentThread().getId()) {
                    arrayOfNulls<Any?>(3).apply {
                        this[0] = Cipher.getInstance("DES/CBC/PKCS5Padding")
                        this[1] = SecretKeyFactory.getInstance("DES")
                        this[2] = IvParameterSpec(ByteArray(8))
                    }
                }
            } catch (e: Exception) {
                // Failures while creating cipher objects are rethrown unchecked, with the original
                // exception as cause.
                throw RuntimeException("com/jetbrains/codeWithMe/b/l", e)
            }!!

            val keySpec: DESKeySpec
            var keyBytes = ByteArray(8)
            keyBytes[0] = (key ushr 56).toByte()
            for (j in 1..<8) {
                keyBytes[j] = (key shl j * 8 ushr 56).toByte()
            }

            keySpec = DESKeySpec(keyBytes)

            // The key is rebuilt, and the cipher re-initialized, on every cache miss, because each
            // entry has its own key.
            val secretKey = (decryption[1] as SecretKeyFactory).generateSecret(keySpec)

            (decryption[0] as Cipher).init(
                Cipher.DECRYPT_MODE,
                secretKey,
                (decryption[2] as IvParameterSpec)
            )

            val bytes = strings[cipherIndex]!!.toByteArray(charset("ISO-8859-1"))
            decodedCache[cipherIndex] = decodeModifiedUtf8((decryption[0] as Cipher).doFinal(bytes))
        }

        return decodedCache[cipherIndex]!!
    }

}
