/*
 * Converts an `Element` with a required string `path` and a nullable string `selectionKind` to and
 * from kotlinx.serialization streams. At object creation, `init` decrypts a table of DES strings
 * with a key derived from `keySeed`. It then builds a two-element descriptor, marking the second
 * element optional, from names that `decryptString` decrypts on first use and caches.
 * `deserialize` gathers both fields and a bitmask of which ones arrived, then builds the
 * `Element`. The order of work inside `init` matters, because the descriptor needs the string
 * tables to exist first.
 */
package com.jetbrains.codeWithMe.serialization

import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import com.jetbrains.rdserver.actions.ActionKeyProvider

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

object SessionInfoSerializer : GeneratedSerializer<Element> {
    /**
     * Must be declared ahead of `init`, since `init` XORs it into the DES key and property
     * initializers run in textual order.
     */
    private val keySeed = ActionKeyProvider.create(-2453226330814570070, -1315367093674475043, null).deriveKey(170625961770005)
    /**
     * One cipher set per thread id, holding `Cipher`, `SecretKeyFactory` and `IvParameterSpec` at
     * indexes 0 to 2; `decryptString` relies on that layout.
     */
    private val ciphersByThread: MutableMap<Long, Array<Any>>
    private val encryptedStrings: Array<String?>
    /**
     * Filled lazily by `decryptString`; a null entry means that slot has not been decrypted yet.
     */
    private val decryptedStrings: Array<String?>
    override val descriptor: SerialDescriptor

    /**
     * `Element.write` writes the fields between `beginStructure` and `endStructure`.
     */
    override fun serialize(encoder: Encoder, value: Element) {
        encoder.beginStructure(descriptor).apply {
            Element.write(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): Element {
        var seen1 = 0
        var path: String? = null
        var selectionKind: String? = null
        decoder.beginStructure(descriptor).apply {
            if (decodeSequentially()) {
                // `path` is a non-null string element, read directly without a serializer.
                path = decodeStringElement(descriptor, 0)
                // `selectionKind` may be null, so it goes through the nullable element decoder
                // with `String.serializer()`.
                selectionKind = decodeNullableSerializableElement(descriptor, 1, String.serializer(), selectionKind)
                // Sequential decoding supplies every element, so all bits are marked seen.
                seen1 = Int.MAX_VALUE
            } else {
                while (true) {
                    // Elements can arrive in any order or be absent; the loop ends on
                    // `DECODE_DONE` and throws `UnknownFieldException` for any index other than 0
                    // or 1.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> {
                            break
                        }
                        0 -> {
                            path = decodeStringElement(descriptor, 0)
                            seen1 = seen1 or 0x1
                        }
                        1 -> {
                            selectionKind = decodeNullableSerializableElement(descriptor, 1, String.serializer(), selectionKind)
                            // Bits 0x1 and 0x2 track `path` and `selectionKind`; if only
                            // `selectionKind` arrived, `seen1` is 2.
                            seen1 = seen1 or 0x2
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            endStructure(descriptor)
        }
        // Receives the bitmask together with both possibly-null values; the last argument is
        // passed as null.
        return Element(seen1, path, selectionKind, null)
    }

    /**
     * Order matches the element indexes 0 and 1 in the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer().nullable)

    init {
        // This derived key is used for the whole `init` decryption pass.
        val key = keySeed xor 0x7e498b8ed76eL
        ciphersByThread = HashMap(13)
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val keyBytes = ByteArray(8)
        // The long becomes 8 key bytes, most significant first, as `DESKeySpec` takes the first 8
        // bytes of its array.
        keyBytes[0] = (key ushr 56).toByte()
        for (i in 1 until 8) {
            keyBytes[i] = ((key shl (i * 8)) ushr 56).toByte()
        }
        // CBC mode needs an 8-byte IV, and here it is all zeros.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))
        // Each blob holds length-prefixed encrypted chunks; the first chunk length is given up front.
        val strings = arrayOfNulls<String>(6)
        var count = 0
        var blob = ""
        var blobLength = "".length
        var chunkLength = 16
        var pos = -1
        var lastBlob = false
        // Each pass decrypts one chunk. The byte after a chunk sets the next chunk's length. At a
        // blob's end, the loop moves once to the second blob, starting with length 40, and stops
        // when that blob is used up.
        while (true) {
            pos++
            val chunk = blob.substring(pos, pos + chunkLength)
            // ISO-8859-1 maps each char to exactly one byte, which keeps the ciphertext intact.
            // Interning lets equal decrypted strings share one instance.
            strings[count++] = decodeUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
            pos += chunkLength
            if (pos < blobLength) {
                chunkLength = blob[pos].code
                continue
            }
            if (lastBlob) {
                break
            }
            lastBlob = true
            blob = ""
            blobLength = "".length
            chunkLength = 40
            pos = -1
        }
        encryptedStrings = strings
        decryptedStrings = arrayOfNulls(6)
        // `decryptString` needs the arrays assigned just above, so the descriptor cannot be built
        // any earlier.
        val generatedDescriptor = PluginGeneratedSerialDescriptor(decryptString(20369, 0x6a21bb8421d906d7L xor key), this, 2)
        generatedDescriptor.addElement(decryptString(3870, 0x58fce2aaa5f7c65eL xor key), false)
        // `true` marks `selectionKind` as optional, so it may be absent from the input.
        generatedDescriptor.addElement(decryptString(20380, 0x5adbc11b87b106dbL xor key), true)
        descriptor = generatedDescriptor
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

    /**
     * Manual UTF-8 decoding; a lead byte below 192 is copied as is, below 224 it combines with one
     * trailing byte, and otherwise with two.
     */
    private fun decodeUtf8(bytes: ByteArray): String {
        var count = 0
        val length = bytes.size
        val chars = CharArray(length)
        var pos = 0
        while (pos < length) {
            val lead = 0xff and bytes[pos].toInt()
            if (lead < 192) {
                chars[count++] = lead.toChar()
            } else if (lead < 224) {
                val high = (lead and 0x1f) shl 6
                pos++
                chars[count++] = (high or (bytes[pos].toInt() and 0x3f)).toChar()
            } else if (pos < length - 2) {
                val high = (lead and 0xf) shl 12
                pos++
                val middle = high or ((bytes[pos].toInt() and 0x3f) shl 6)
                pos++
                chars[count++] = (middle or (bytes[pos].toInt() and 0x3f)).toChar()
            }
            pos++
        }
        return String(chars, 0, count)
    }

    private fun decryptString(id: Int, key: Long): String {
        // The cache slot comes from `id` XOR the low 15 bits of `key` XOR a constant, so only a
        // matching id and key pair lands on a valid slot.
        val index = id xor (key and 0x7fffL).toInt() xor 0x37ed
        if (decryptedStrings[index] == null) {
            val cipherSet: Array<Any>
            try {
                val threadId = Thread.currentThread().id
                var found = ciphersByThread[threadId]
                // The cipher set is created once per thread and reused on that thread's later
                // calls.
                if (found == null) {
                    found = arrayOf(
                        Cipher.getInstance("DES/CBC/PKCS5Padding"),
                        SecretKeyFactory.getInstance("DES"),
                        IvParameterSpec(ByteArray(8))
                    )
                    ciphersByThread[threadId] = found
                }
                cipherSet = found
            } catch (e: Exception) {
                throw RuntimeException("com/jetbrains/codeWithMe/b/X", e)
            }
            // The key is rebuilt from the `key` argument on each decryption, so every entry can
            // use its own DES key.
            val keyBytes = ByteArray(8)
            keyBytes[0] = (key ushr 56).toByte()
            for (i in 1 until 8) {
                keyBytes[i] = ((key shl (i * 8)) ushr 56).toByte()
            }
            val spec = DESKeySpec(keyBytes)
            val secretKey: SecretKey = (cipherSet[1] as SecretKeyFactory).generateSecret(spec)
            (cipherSet[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, cipherSet[2] as IvParameterSpec)
            val bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
            // Caching the decoded text means each slot is decrypted at most once on a given run.
            decryptedStrings[index] = decodeUtf8((cipherSet[0] as Cipher).doFinal(bytes))
        }
        return decryptedStrings[index]!!
    }
}
