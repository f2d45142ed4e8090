/*
 * Formats one byte as text using a format pattern kept in an encrypted string table. When the
 * object is initialized, a DES/CBC cipher keyed from keySeed decrypts the table's chunks into
 * encryptedStrings. formatByte then asks decryptString for one entry, which decrypts it a second
 * time with a per-thread cipher set and caches the plain text in decryptedStrings. The object also
 * works as a (Byte) -> CharSequence function, and invoke forwards to formatByte.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

internal object ByteFormatter : (Byte) -> CharSequence {

  /**
   * Every key in this object is keySeed XORed with a per-use constant, so it must be declared
   * above the init block, since initializers run in textual order.
   */
  private val keySeed: Long = ActionKeyProvider.create(5295694132070730199L, 3561426779202357698L, null).deriveKey(226529086263575L)

  /**
   * Entries produced by init's first decryption pass; decryptString decrypts them again by index.
   */
  private val encryptedStrings: Array<String?>

  /**
   * Lazily filled cache parallel to encryptedStrings; an entry stays null until that index is
   * first requested.
   */
  private val decryptedStrings: Array<String?>

  /**
   * Maps a thread id to a reusable [Cipher, SecretKeyFactory, IvParameterSpec] triple.
   */
  private val cipherCache: HashMap<Long, Array<Any?>> = HashMap(13)

  init {
    val key: Long = keySeed xor 0x7a2f4c3890f3L
    val cipher: Cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance("DES")
    // DES key bytes are the big-endian bytes of the derived key
    val keyBytes = ByteArray(8)
    keyBytes[0] = (key ushr 56).toByte()
    for (i in 1 until 8) {
      // Shifting left by i*8 drops the higher bytes and ushr 56 keeps the next one, so a key of
      // 0x0102030405060708 yields bytes 01 through 08.
      keyBytes[i] = (key shl i * 8 ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))

    // The string table is stored as length-prefixed encrypted chunks
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = "".length
    // The first chunk has a fixed length of 16; each later chunk's length is the char code just
    // before it.
    var chunkLength = 16
    var index = -1
    while (true) {
      // The pre-increment steps past the length char, so index points at the chunk's first char.
      index++
      strings[count++] = decodeModifiedUtf8(cipher.doFinal(data.substring(index, index + chunkLength).toByteArray(Charsets.ISO_8859_1))).intern()
      index += chunkLength
      if (index >= length) {
        break
      }
      chunkLength = data[index].code
    }
    encryptedStrings = strings
    decryptedStrings = arrayOfNulls(2)
  }

  /**
   * Lets the object be passed wherever a (Byte) -> CharSequence function is expected.
   */
  override fun invoke(value: Byte): CharSequence {
    return formatByte(value)
  }

  fun formatByte(value: Byte): CharSequence {
    val key: Long = keySeed xor 0x5415fdcfe613L
    // The decrypted entry is used as a String.format pattern with the byte as its only argument.
    return String.format(decryptString(3473, 0x7026d9d371793d2eL xor key), value)
  }

  /**
   * Each char takes at least one byte, so a CharArray of bytes.size is always large enough; count
   * trims it. For example, 0xC3 0xA9 decodes to ((0x03 shl 6) or 0x29) = 0xE9.
   */
  private fun decodeModifiedUtf8(bytes: ByteArray): String {
    var count = 0
    val length = bytes.size
    val chars = CharArray(length)
    var i = 0
    while (i < length) {
      val value = bytes[i].toInt() and 0xff
      if (value < 192) {
        chars[count++] = value.toChar()
      } else if (value < 224) {
        chars[count++] = (((value and 0x1f) shl 6) or (bytes[++i].toInt() and 0x3f)).toChar()
      } else if (i < length - 2) {
        chars[count++] = (((value and 0xf) shl 12) or ((bytes[++i].toInt() and 0x3f) shl 6) or (bytes[++i].toInt() and 0x3f)).toChar()
      }
      i++
    }
    return String(chars, 0, count)
  }

  // Decrypts one table entry on first use, reusing a cipher set per thread
  private fun decryptString(id: Int, key: Long): String {
    // The index comes from id XOR the key's low 15 bits XOR a constant, and it must land within
    // the table size or the lookup throws.
    val index: Int = id xor (key and 0x7fffL).toInt() xor 0x725d
    if (decryptedStrings[index] == null) {
      val cipherSet: Array<Any?>
      try {
        val threadId: Long = Thread.currentThread().id
        // Cipher instances keep state between init and doFinal, so each thread gets its own set
        // instead of sharing one.
        var entry = cipherCache[threadId]
        if (entry == null) {
          entry = arrayOfNulls(3)
          entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding")
          entry[1] = SecretKeyFactory.getInstance("DES")
          entry[2] = IvParameterSpec(ByteArray(8))
          cipherCache[threadId] = entry
        }
        cipherSet = entry
      } catch (e: Exception) {
        // A missing algorithm or provider surfaces as an unchecked exception.
        throw RuntimeException("com/jetbrains/codeWithMe/b/g", e)
      }
      val keyBytes = ByteArray(8)
      keyBytes[0] = (key ushr 56).toByte()
      for (i in 1 until 8) {
        keyBytes[i] = (key shl i * 8 ushr 56).toByte()
      }
      val secretKey = (cipherSet[1] as SecretKeyFactory).generateSecret(DESKeySpec(keyBytes))
      (cipherSet[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, cipherSet[2] as IvParameterSpec)
      // ISO_8859_1 maps each char 0 to 255 to exactly one byte, so the stored ciphertext
      // round-trips losslessly.
      val bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
      decryptedStrings[index] = decodeModifiedUtf8((cipherSet[0] as Cipher).doFinal(bytes))
    }
    return decryptedStrings[index]!!
  }
}
