/*
 * Keeps a user's connection credentials as a serializable value whose toString prints the username
 * and domain but only a fixed mask for any password. The label text around those fields is not
 * held as literals: the companion's init decrypts a packed table into encodedStrings, and
 * decryptString decrypts one entry again on first request, caching it in decodedStrings. Both
 * steps turn a 64-bit long into a DES key by taking its bytes from most to least significant, with
 * a zero IV.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.Serializable

@Serializable
data class ConnectionParams(
    val username: String,
    val password: String? = null,
    val domain: String? = null
) {
    override fun toString(): String {
        // Each decryptString call gets a long mixed with this seed; that long picks the table slot
        // through its low 15 bits and also supplies the key bytes.
        val seed = key xor 0x70e1f6068adfL
        // A non-null password prints as four asterisks and a null one as the word null, so the
        // password value itself never enters the string.
        return decryptString(27485, 0x4fdea34914049670L xor seed) + username +
                decryptString(3100, 0x5f7410f504c57130L xor seed) + (if (password == null) null else "****") +
                decryptString(25823, 0x109bb247bdac19f1L xor seed) + domain + ")"
    }

    companion object {
        private val key = ActionKeyProvider.of(4522248675995453495L, -7193304582771440500L, (null as Any?)).deriveKey(39525304172615)
        /**
         * Both arrays share indexes: encodedStrings holds what init produced, decodedStrings holds
         * the plaintext, null until first requested.
         */
        private val encodedStrings = arrayOfNulls<String>(8)
        private val decodedStrings = arrayOfNulls<String>(8)
        /**
         * Keyed by thread id, so each thread reuses its own cipher, key factory and IV instead of
         * building new ones per call.
         */
        private val threadCache = HashMap<Long, Array<Any>>(13)

        // Decrypts the packed string table once; entries are decoded again lazily by decryptString.
        init {
            val seed = key xor 0x58a96d663f88L
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val keyBytes = ByteArray(8)
            // Big-endian split: byte k is the long shifted left by 8k then right by 56, so
            // 0x0102030405060708 yields bytes 01 through 08.
            keyBytes[0] = (seed ushr 56).toByte()
            var k = 1
            while (k < 8) {
                keyBytes[k] = ((seed shl (k * 8)).ushr(56)).toByte()
                k++
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))
            var count = 0
            var blob = ""
            var length = blob.length
            var chunkLength = 16
            var index = -1
            var lastBlob = false
            while (true) {
                // On the first pass index becomes 0, so the first chunk has no length prefix;
                // later passes step over the prefix char read below.
                index++
                val chunk = blob.substring(index, index + chunkLength)
                // count advances once per chunk, so table entries follow chunk order.
                encodedStrings[count++] = decodeUtf8(cipher.doFinal(chunk.toByteArray(charset("ISO-8859-1")))).intern()
                index += chunkLength
                if (index < length) {
                    // each following chunk is prefixed by its length
                    chunkLength = blob[index].code
                } else if (!lastBlob) {
                    // After the first blob runs out the loop switches once to a second blob whose
                    // first chunk is 32 chars; lastBlob ends the loop when that one is used up.
                    blob = ""
                    length = blob.length
                    chunkLength = 32
                    index = -1
                    lastBlob = true
                } else {
                    break
                }
            }
        }

        private fun decodeUtf8(byteArray: ByteArray): String {
            var count = 0
            val chars = CharArray(byteArray.size)
            run {
                var i = 0
                while (i < byteArray.size) {
                    val byte = byteArray[i].toUByte().toInt()
                    // Bytes below 192 map straight to a char; a 110xxxxx lead takes 5 bits plus 6
                    // from the next byte, e.g. 0xC3 0xA9 gives 0xE9.
                    if (byte < 192) {
                        chars[count++] = byte.toChar()
                    } else if (byte < 224) {
                        chars[count++] = (byte and 31 shl 6 or (byteArray[++i].toUByte().toInt() and 63)).toChar()
                    } else if (i < byteArray.size - 2) {
                        chars[count++] = (byte and 15 shl 12
                                or (
                                byteArray[++i].toUByte().toInt() and 63 shl 6
                                        or (byteArray[++i].toUByte().toInt() and 63)
                                )).toChar()
                    }
                    i++
                }
            }
            // count can be below the array size, since a multi-byte sequence yields one char.
            return String(chars, 0, count)
        }

        private fun decryptString(i: Int, l: Long): String {
            // The slot is i xored with the low 15 bits of l and a fixed mask, so i and l must be
            // passed as a matching pair to land in the 8-entry table.
            val index = i xor ((l and 32767).toInt()) xor 7633
            if (decodedStrings[index] == null) {
                val objs: Array<Any>
                try {
                    val threadId = Thread.currentThread().id
                    var cached = threadCache[threadId]
                    if (cached == null) {
                        cached = arrayOf(
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            IvParameterSpec(ByteArray(8))
                        )
                        threadCache[threadId] = cached
                    }
                    objs = cached
                } catch (e: Exception) {
                    // Failures from the provider lookups are rethrown unchecked, with the original
                    // exception as the cause.
                    throw RuntimeException("com/jetbrains/codeWithMe/b/a1", e)
                }
                // Same byte split as init but from l, so each entry is decrypted with its own key.
                val keyBytes = ByteArray(8)
                keyBytes[0] = (l ushr 56).toByte()
                var k = 1
                while (k < 8) {
                    keyBytes[k] = ((l shl (k * 8)).ushr(56)).toByte()
                    k++
                }
                val generateSecret: SecretKey = (objs[1] as SecretKeyFactory).generateSecret(DESKeySpec(keyBytes))
                (objs[0] as Cipher).init(Cipher.DECRYPT_MODE, generateSecret, objs[2] as IvParameterSpec)
                decodedStrings[index] = decodeUtf8((objs[0] as Cipher).doFinal(encodedStrings[index]!!.toByteArray(charset("ISO-8859-1"))))
            }
            // A hit returns the cached plaintext without touching the cipher.
            return decodedStrings[index].toString()
        }

    }
}
