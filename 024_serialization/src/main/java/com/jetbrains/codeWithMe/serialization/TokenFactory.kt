/*
 * Builds EncodedPayload tokens, either from 16 random bytes or from a caller's string, and rejects
 * strings shorter than 32 characters. The rejection message comes from decryptString.
 * decryptString decrypts one entry of a three-slot string table with DES using a key derived from
 * seed, and caches the result. The companion object sets itself up in declaration order: seed
 * first, then cipherCache, then encryptedStrings (filled by init), then decryptedStrings.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

class TokenFactory private constructor() {
    /**
     * The random bytes are hex-encoded and sent through createToken, so generated tokens get the
     * same length check and payload layout as supplied ones.
     */
    fun generateToken(): EncodedPayload {
        val randomBytes = ByteArray(16)
        SecureRandom().nextBytes(randomBytes)
        val token = HexCodec.encode(randomBytes)
        return createToken(token)
    }

    fun createToken(token: String): EncodedPayload {
        // key is seed xor a constant. XORing it with a second constant below gives the DES key
        // passed to decryptString, and that key's low 15 bits also select the table slot.
        val key = seed xor 0x4a3d0d5d080eL
        if (token.length < 32) throw IllegalStateException(decryptString(16530, 0x4a50907ad083e89eL xor key))
        // The payload bytes are the token's bytes in the platform default charset plus one zero
        // byte, so a 32-character ASCII token gives 33 bytes.
        return EncodedPayload(token, token.toByteArray() + ByteArray(1))
    }

    companion object {
        /**
         * Computed once, when the companion object is first used. Every DES key in this class is
         * seed xored with a constant, so all decryption depends on this value.
         */
        private val seed: Long = ActionKeyProvider.create(-2974521609323260361L, 7178796294375656574L, null)
            .deriveKey(225783122482818L)

        // Per-thread cache of cipher, key factory and IV
        private val cipherCache = HashMap<Long, Array<Any>>(13)

        /**
         * Three slots of ciphertext, each stored as an ISO-8859-1 string, set by init and read by
         * decryptString.
         */
        private val encryptedStrings: Array<String?>

        init {
            val key = seed xor 0x523852f96136L
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val keyBytes = ByteArray(8)
            // Spreads the long into eight big-endian bytes: byte i is (key shl 8i) ushr 56. For
            // example, 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (key ushr 56).toByte()
            for (i in 1 until 8) {
                keyBytes[i] = (key shl i * 8 ushr 56).toByte()
            }
            // The IV is all zero bytes, and decryptString uses the same kind of IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))
            val strings = arrayOfNulls<String>(3)
            var count = 0
            val data = ""
            val length = "".length
            // Each chunk is prefixed by its length, the first one being 'H'
            var chunkLength = 'H'.code
            var offset = -1
            while (true) {
                // Skips the length character in front of each chunk. On the first pass, offset
                // goes from -1 to 0 and the first chunk's length is fixed in code.
                offset++
                strings[count++] = decodeBytes(
                    cipher.doFinal(data.substring(offset, offset + chunkLength).toByteArray(Charsets.ISO_8859_1))
                ).intern()
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // After a chunk, offset points at the next length character. Every chunk becomes
                // one slot, so there must be no more than three.
                chunkLength = data[offset].code
            }
            encryptedStrings = strings
        }

        private val decryptedStrings = arrayOfNulls<String>(3)

        // Decodes modified UTF-8 bytes into a string
        private fun decodeBytes(bytes: ByteArray): String {
            var count = 0
            val length = bytes.size
            val chars = CharArray(length)
            var index = 0
            while (index < length) {
                val value = 0xff and bytes[index].toInt()
                // Bytes below 192, continuation bytes included, become one char each. For example,
                // 0xC3 0xA9 becomes (3 shl 6) or 0x29 = 0xE9.
                if (value < 192) {
                    chars[count++] = value.toChar()
                } else if (value < 224) {
                    val high = (value and 0x1f) shl 6
                    index++
                    chars[count++] = (high or (bytes[index].toInt() and 0x3f)).toChar()
                } else if (index < length - 2) {
                    val high = (value and 0xf) shl 12
                    index++
                    val middle = high or ((bytes[index].toInt() and 0x3f) shl 6)
                    index++
                    chars[count++] = (middle or (bytes[index].toInt() and 0x3f)).toChar()
                }
                index++
            }
            return String(chars, 0, count)
        }

        private fun decryptString(id: Int, key: Long): String {
            // The result must fall in 0..2. Any other value throws ArrayIndexOutOfBoundsException
            // on the next line.
            val index = id xor (key and 0x7fffL).toInt() xor 0x446b
            // Each slot is decrypted only once, and later calls return the stored string.
            if (decryptedStrings[index] == null) {
                val entry: Array<Any>
                try {
                    val threadId = Thread.currentThread().id
                    var cached = cipherCache[threadId]
                    if (cached == null) {
                        cached = arrayOf(
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            IvParameterSpec(ByteArray(8))
                        )
                        cipherCache[threadId] = cached
                    }
                    entry = cached
                } catch (e: Exception) {
                    // Failures while getting the Cipher or SecretKeyFactory instances are rethrown
                    // wrapped in a RuntimeException.
                    throw RuntimeException("com/jetbrains/codeWithMe/b/aJ", e)
                }
                val keyBytes = ByteArray(8)
                keyBytes[0] = (key ushr 56).toByte()
                for (i in 1 until 8) {
                    keyBytes[i] = (key shl i * 8 ushr 56).toByte()
                }
                val spec = DESKeySpec(keyBytes)
                val secretKey = (entry[1] as SecretKeyFactory).generateSecret(spec)
                (entry[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, entry[2] as IvParameterSpec)
                // ISO-8859-1 maps each char 0–255 back to exactly one byte, so the stored
                // ciphertext comes back unchanged.
                val bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
                decryptedStrings[index] = decodeBytes((entry[0] as Cipher).doFinal(bytes))
            }
            return decryptedStrings[index]!!
        }
    }
}
