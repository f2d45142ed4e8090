/*
 * Serializes java.net.URI as one primitive string: serialize writes URI.toString() and deserialize
 * parses the decoded text with the URI constructor. The init block derives a DES key from keySeed,
 * decrypts a two-blob table of chunks into strings, and takes the descriptor's serial name from
 * decryptString. decryptString caches each resolved string in decodedStrings and reuses a cipher
 * set per thread id from threadCiphers.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.net.URI
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UriSerializer : KSerializer<URI> {
    /**
     * Base for every DES key here; init xors it with a constant before splitting it into key
     * bytes.
     */
    private val keySeed: Long = ActionKeyProvider.create(5989990821727727711L, -6856158325625694696L, null)
        .derive(267357919356925L)
    /**
     * Each value holds Cipher, SecretKeyFactory and zero IV at indexes 0, 1 and 2, keyed by
     * Thread.id.
     */
    private val threadCiphers: MutableMap<Long, Array<Any>>
    private val strings: Array<String?>
    private val decodedStrings: Array<String?>
    override val descriptor: SerialDescriptor

    init {
        val key = keySeed xor 0x34433e896b05L
        threadCiphers = HashMap(13)
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val factory = SecretKeyFactory.getInstance("DES")
        val keyBytes = ByteArray(8)
        for (i in 0 until 8) {
            // Byte 0 takes the top 8 bits of key (shift 56), and byte 7 takes the lowest 8.
            keyBytes[i] = (key ushr 8 * (7 - i)).toByte()
        }
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))

        // Two blobs of encrypted chunks; each following chunk is prefixed by its length character.
        val chunks = arrayOfNulls<String>(5)
        var count = 0
        var blob = ""
        var length = blob.length
        var chunkLength = 16
        // Starts at -1 so the increment at the loop head puts the first chunk at 0 and later skips
        // each length character.
        var position = -1
        var secondBlob = false
        while (true) {
            position++
            val chunk = blob.substring(position, position + chunkLength)
            chunks[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
            position += chunkLength
            if (position < length) {
                // This character's code is the length of the chunk that follows it.
                chunkLength = blob[position].code
                continue
            }
            if (secondBlob) {
                break
            }
            blob = ""
            length = blob.length
            // The second blob opens with a 24-character chunk.
            chunkLength = 24
            position = -1
            secondBlob = true
        }
        strings = chunks
        decodedStrings = arrayOfNulls(5)

        // A STRING primitive kind tells formats to treat a URI as plain text.
        descriptor = PrimitiveSerialDescriptor(decryptString(26548, 0x7ef716e2f1396293L xor key), PrimitiveKind.STRING)
    }

    override fun serialize(encoder: Encoder, value: URI) {
        val uriString = value.toString()
        encoder.encodeString(uriString)
    }

    override fun deserialize(decoder: Decoder): URI {
        // A malformed string makes the URI constructor throw URISyntaxException, which reaches the
        // caller.
        val uri = URI(decoder.decodeString())
        return uri
    }

    /**
     * Bytes under 0xC0 map to one char; 0xC0 to 0xDF combine with one more byte; higher lead bytes
     * combine with two more only if both exist, else they are skipped. Example: 0xC3 0xA9 yields
     * 0xE9.
     */
    private fun decodeModifiedUtf8(data: ByteArray): String {
        val n = data.size
        var outIdx = 0
        var i = 0
        val out = CharArray(n)
        while (i < n) {
            val z = (data[i].toInt() and 0xff)
            if (z < 0xc0) {
                out[outIdx++] = z.toChar()
            } else if (z < 0xe0) {
                out[outIdx++] = ((z and 0x1f shl 6) or (data[++i].toInt() and 0x3f)).toChar()
            } else if (i + 2 < n) {
                out[outIdx++] = (((z and 0x0f shl 12) or
                        ((data[++i].toInt() and 0x3f) shl 6) or
                        (data[++i].toInt() and 0x3f))).toChar()
            }
            i++
        }
        return String(out, 0, outIdx)
    }

    private fun decryptString(stringIndex: Int, key: Long): String {
        val keyValue = (key and 0x7FFF).toInt()
        // Unmasking with the key's low 15 bits and a constant must land in 0..4, the size of both
        // string arrays.
        val index = stringIndex xor keyValue xor 0x5985

        if (decodedStrings[index] === null) {
            val threadId = Thread.currentThread().id
            val obj: Array<Any> = try {
                // Created once per thread, then re-initialized below with each call's key.
                threadCiphers[threadId] ?: arrayOf<Any>(
                    Cipher.getInstance("DES/CBC/PKCS5Padding"),
                    SecretKeyFactory.getInstance("DES"),
                    IvParameterSpec(ByteArray(8))
                ).also { threadCiphers[threadId] = it }
            } catch (ex: Exception) {
                // Failures while creating cipher objects surface as an unchecked RuntimeException.
                throw RuntimeException("com/jetbrains/codeWithMe/b/k", ex)
            }

            val desKeySpec = ByteArray(8)
            for (i in 0 until 8) {
                desKeySpec[i] = (key ushr 8 * (7 - i)).toByte()
            }

            val desKey = DESKeySpec(desKeySpec)
            val secretKey = (obj[1] as SecretKeyFactory).generateSecret(desKey)

            (obj[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, obj[2] as IvParameterSpec)

            // ISO-8859-1 maps each char to one byte, giving back the ciphertext.
            val encryptedBytes = strings[index]!!.toByteArray(Charsets.ISO_8859_1)
            val decoded = (obj[0] as Cipher).doFinal(encryptedBytes)

            val result = decodeModifiedUtf8(decoded)
            decodedStrings[index] = result
        }

        // Once a slot is filled, later calls skip all decryption and return the cached string.
        return decodedStrings[index]!!
    }
}
