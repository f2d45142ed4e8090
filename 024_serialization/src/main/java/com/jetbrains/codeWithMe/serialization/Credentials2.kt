/*
 * Holds a login and an optional token as a serializable credential source whose toString hides the
 * token. When the class loads, the companion builds a DES key from seed, decrypts the embedded
 * blobs and stores the results in encryptedStrings. Later, decryptString decrypts an entry again
 * with a key supplied by each call and caches the text. toString relies on that init, which class
 * loading runs before any instance can exist.
 */
package com.jetbrains.codeWithMe.serialization

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import kotlinx.serialization.Serializable

import com.jetbrains.rdserver.actions.ActionKeyProvider

@Serializable
data class Credentials2(override val login: String, override val token: String? = null) : CredentialSource {
    companion object {
        /**
         * seed feeds both the init key and toString's keys, each XORed with its own constant, so
         * changing it alters every derived key.
         */
        private val seed: Long = ActionKeyProvider.create(-7425820770090133069L, -2628821270982436274L, null).derive(120239177093772L)
        /**
         * Init fills these seven slots in order, and decodedCache holds the decrypted text under
         * the same index.
         */
        private val encryptedStrings = arrayOfNulls<String>(7)
        private val decodedCache = arrayOfNulls<String>(7)
        /**
         * Keyed by thread id, so each thread reuses its own Cipher, SecretKeyFactory and IV.
         */
        private val cipherCache = HashMap<Long, Array<Any?>>(13)

        init {
            val initKey = seed xor 0x60cd32f65813L
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val key = ByteArray(8)
            // Splits the long into big-endian bytes: for 0x0102030405060708 the key is 01, 02, up
            // to 08.
            key[0] = (initKey ushr 56).toByte()
            for (j in 1..7) {
                // Shifting left by j*8 and then unsigned right by 56 leaves byte j, counted from
                // the top.
                key[j] = (initKey shl j * 8 ushr 56).toByte()
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(key)), IvParameterSpec(ByteArray(8)))

            // Each blob is a run of encrypted chunks; every chunk after the first is preceded by a char holding its length
            var count = 0
            // Each pair gives a blob and the length of its first chunk.
            for ((chunks, firstLength) in listOf("" to 16, "" to 32)) {
                var chunkLength = firstLength
                var start = -1
                while (true) {
                    // start begins at -1 so the first increment lands on 0; for later chunks the
                    // increment steps past the length char.
                    start++
                    val chunk = chunks.substring(start, start + chunkLength)
                    // ISO-8859-1 maps each chunk char to one byte, so the cipher sees the raw
                    // values.
                    encryptedStrings[count++] = bytesToString(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
                    start += chunkLength
                    if (start >= chunks.length) break
                    // The code of the char right after a chunk is the next chunk's length.
                    chunkLength = chunks[start].code
                }
            }
        }
        
        /**
         * Decodes one-, two- and three-byte UTF-8-style forms into chars and trims the buffer to
         * the chars actually written.
         */
        private fun bytesToString(bytes: ByteArray): String {
            var count = 0
            val length = bytes.size
            val buffer = CharArray(length)
            
            var i = 0
            while (i < length) {
                val currentByte = bytes[i].toInt() and 0xFF
                
                when {
                    // Any lead byte below 192, including 128 to 191, passes through as a single
                    // char.
                    currentByte < 192 -> {
                        buffer[count++] = currentByte.toChar()
                    }
                    currentByte < 224 -> {
                        i++
                        val nextByte = bytes[i].toInt()
                        // Example: bytes C3 A9 give (3 shl 6) or 0x29, which is 0xE9.
                        buffer[count++] = (currentByte and 31 shl 6 or (nextByte and 63)).toChar()
                    }
                    else -> {
                        // A three-byte lead with fewer than two bytes after it produces no char.
                        if (i < length - 2) {
                            i++
                            val nextByte1 = bytes[i].toInt()
                            i++
                            val nextByte2 = bytes[i].toInt()
                            buffer[count++] = (currentByte and 15 shl 12 or (nextByte1 and 63 shl 6) or (nextByte2 and 63)).toChar()
                        }
                    }
                }
                i++
            }
            
            return String(buffer, 0, count)
        }
        
        /**
         * Returns the plaintext for one slot, decrypting it on first use and serving the cached
         * string afterwards.
         */
        private fun decryptString(i: Int, l: Long): String {
            // The slot comes from i, the low 15 bits of l and a fixed mask, so together they must
            // land in 0..6.
            val index = i xor (l and 32767).toInt() xor 1861
            if (decodedCache[index] == null) {
                val cipherData = try {
                    val threadId = Thread.currentThread().id
                    var cached = cipherCache[threadId]
                    if (cached == null) {
                        cached = arrayOf<Any?>(
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            IvParameterSpec(ByteArray(8))
                        )
                        // Stored once per thread id and reused on later calls from the same
                        // thread.
                        cipherCache[threadId] = cached
                    }
                    cached
                } catch (e: Exception) {
                    // Any failure to get the cipher objects is rethrown unchecked, with e as the
                    // cause.
                    throw RuntimeException("com/jetbrains/codeWithMe/b/an", e)
                }
                
                // Builds the key bytes from l the same way init builds its key from the seed.
                val key = ByteArray(8)
                key[0] = (l ushr 56).toByte()
                for (j in 1..7) {
                    key[j] = (l shl j * 8 ushr 56).toByte()
                }
                
                val desKeySpec = DESKeySpec(key)
                val secretKey = (cipherData[1] as SecretKeyFactory).generateSecret(desKeySpec)
                (cipherData[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, cipherData[2] as IvParameterSpec)
                
                val encryptedBytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
                decodedCache[index] = bytesToString((cipherData[0] as Cipher).doFinal(encryptedBytes))
            }
            
            return decodedCache[index]!!
        }
        
    }

    override fun toString(): String {
        // Both calls pass a constant XORed with this value, so the key each slot uses depends on
        // seed.
        val currentSeed = seed xor 0x744e1a4045e2L
        // The token never appears: a null token prints as null and any other value as four
        // asterisks.
        return "${decryptString(19622, 0x5821b19753a87a5cL xor currentSeed)}$login${decryptString(14061, 0x3a64df7ffc108014L xor currentSeed)}${if (token == null) null else "****"})"
    }
}
