/*
 * Converts a `Request` with one element, a list of `Element` values, to and from
 * kotlinx.serialization encoders and decoders, building its descriptor at startup. The `init`
 * block decrypts a set of DES/CBC strings with a key derived from `keySeed` and stores them in
 * `encryptedStrings`. `decryptString` then decrypts an entry a second time, on first use, with a
 * per-call key, and the serial name and element name come from it. `serialize` hands the work to
 * `Request.write`. `deserialize` collects the list and a presence bitmask and passes both to the
 * `Request` constructor.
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
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object ItemListSerializer : GeneratedSerializer<Request> {
    /**
     * Declared before the `init` block because property initializers and `init` run in textual
     * order, and `init` reads this value to form the DES key.
     */
    private val keySeed = ActionKeyProvider.create(-2874316601358048400, 7437208191949573232, null).deriveKey(250040611600451)
    /**
     * Keyed by thread id; each value holds a `Cipher`, a `SecretKeyFactory` and an
     * `IvParameterSpec` at indexes 0, 1 and 2, and `decryptString` casts them back by those
     * positions.
     */
    private val ciphersByThread: MutableMap<Long, Array<Any>>
    private val encryptedStrings: Array<String?>
    /**
     * Same size and indexing as `encryptedStrings`; a null slot means that entry has not been
     * decrypted yet.
     */
    private val decryptedStrings: Array<String?>
    override val descriptor: SerialDescriptor

    /**
     * Opens a structure for the descriptor, lets `Request.write` emit the fields, then closes it
     * so the format can finish the object.
     */
    override fun serialize(encoder: Encoder, value: Request) {
        encoder.beginStructure(descriptor).apply {
            Request.write(value, this, descriptor)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): Request {
        var seen1 = 0
        var selections: List<Element>? = null
        decoder.beginStructure(descriptor).apply {
            if (decodeSequentially()) {
                // Passing the current `selections` as the previous value lets the decoder merge
                // into it; on this path it is still null.
                selections = decodeSerializableElement(descriptor, 0, ListSerializer(SelectionSerializer), selections)
                // In sequential mode every element is present, so all bits are set rather than
                // just bit 0.
                seen1 = Int.MAX_VALUE
            } else {
                while (true) {
                    // Formats may yield elements in any order, so the loop runs until
                    // `DECODE_DONE`; any index other than 0 is rejected with
                    // `UnknownFieldException`.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> {
                            break
                        }
                        0 -> {
                            selections = decodeSerializableElement(descriptor, 0, ListSerializer(SelectionSerializer), selections)
                            // Bit 0 records that `selections` was read, letting the constructor
                            // tell a missing field from one that was decoded.
                            seen1 = seen1 or 0x1
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            endStructure(descriptor)
        }
        // The third argument is passed as null.
        return Request(seen1, selections, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ListSerializer(SelectionSerializer))

    init {
        // XORing with a constant gives the key used for the whole `init` decryption pass.
        val key = keySeed xor 0x618661ba47cdL
        ciphersByThread = HashMap(13)
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val keyBytes = ByteArray(8)
        // Splits the long big-endian into 8 bytes, for example 0x0102030405060708 gives bytes 01
        // through 08.
        keyBytes[0] = (key ushr 56).toByte()
        for (i in 1 until 8) {
            keyBytes[i] = ((key shl (i * 8)) ushr 56).toByte()
        }
        // A zero IV of 8 bytes matches the DES block size that CBC mode requires.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))
        // Each blob holds length-prefixed encrypted chunks; the first chunk length is given up front.
        val strings = arrayOfNulls<String>(5)
        var count = 0
        var blob = ""
        var blobLength = "".length
        var chunkLength = 48
        var pos = -1
        var lastBlob = false
        // Reads chunks of `chunkLength` characters. The byte after each chunk gives the next
        // length. When a blob runs out, the loop switches once to the second blob, whose first
        // chunk is 16 long, and stops after that blob.
        while (true) {
            pos++
            val chunk = blob.substring(pos, pos + chunkLength)
            // Characters are turned back into bytes through ISO-8859-1 so that each char maps to
            // exactly one byte before decryption.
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
            chunkLength = 16
            pos = -1
        }
        encryptedStrings = strings
        decryptedStrings = arrayOfNulls(5)
        // Built after `encryptedStrings` and `decryptedStrings` are assigned, because
        // `decryptString` reads both; `1` is the element count.
        val generatedDescriptor = PluginGeneratedSerialDescriptor(decryptString(1201, 0x54ac97099ebdd758L xor key), this, 1)
        generatedDescriptor.addElement(decryptString(4112, 0x7282b11b6ac43fdL xor key), false)
        descriptor = generatedDescriptor
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

    /**
     * Decodes one-, two- and three-byte UTF-8 forms by hand; for example C3 A9 gives (3 shl 6) or
     * 0x29 = 0xE9, and E2 82 AC gives 0x20AC.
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
        // The slot index is mixed from `id`, the low 15 bits of `key` and a constant, so the same
        // slot is reached only with the matching id and key pair.
        val index = id xor (key and 0x7fffL).toInt() xor 0x7242
        if (decryptedStrings[index] == null) {
            val cipherSet: Array<Any>
            try {
                val threadId = Thread.currentThread().id
                var found = ciphersByThread[threadId]
                // Each thread gets its own cipher set, so one `Cipher` is never re-initialised by
                // two threads at once.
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
                throw RuntimeException("com/jetbrains/codeWithMe/b/Z", e)
            }
            val keyBytes = ByteArray(8)
            keyBytes[0] = (key ushr 56).toByte()
            for (i in 1 until 8) {
                keyBytes[i] = ((key shl (i * 8)) ushr 56).toByte()
            }
            val spec = DESKeySpec(keyBytes)
            val secretKey: SecretKey = (cipherSet[1] as SecretKeyFactory).generateSecret(spec)
            (cipherSet[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, cipherSet[2] as IvParameterSpec)
            val bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
            // The result is cached, so later calls for the same index skip the cipher entirely.
            decryptedStrings[index] = decodeUtf8((cipherSet[0] as Cipher).doFinal(bytes))
        }
        return decryptedStrings[index]!!
    }
}
