/*
 * Serializes and deserializes SessionInfo2 through kotlinx.serialization as a structure of three
 * nullable elements: a string, a list of strings and a second string. The init block derives a
 * seed from the key and uses DES/CBC with a zero IV to unpack encrypted chunks into the strings
 * table. It then calls decryptString for the descriptor's serial name and its three element names,
 * so cache must be assigned before the descriptor is built. deserialize records which elements
 * arrived in a bitmask passed to SessionInfo2, while serialize hands writing to
 * SessionInfo2.writeSelf.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@Deprecated("This synthesized declaration should not be used directly", ReplaceWith(""), level = DeprecationLevel.HIDDEN)
public object ElementSerializers : GeneratedSerializer<SessionInfo2> {
  /**
   * Fixed once at object creation; every decryption seed in this object is derived from it.
   */
  private val key: Long = ActionKeyProvider.create(3403286667957391283L, 5812085723810332058L, null)
      .deriveKey(14869369561516L)

  /**
   * Keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an IvParameterSpec at
   * indices 0, 1 and 2.
   */
  private val threadCache: HashMap<Long, Array<Any?>>

  /**
   * Encrypted table entries, addressed by the index that decryptString computes.
   */
  private val strings: Array<String?>
  /**
   * Decrypted text for the entry at the same index in strings, filled on first request.
   */
  private val cache: Array<String?>

  public override val descriptor: SerialDescriptor

  init {
    val seed = key xor 0x79664e5a1f85L
    threadCache = HashMap(13)
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory = SecretKeyFactory.getInstance("DES")
    val keyBytes = ByteArray(8)
    // Key bytes are the seed's bytes from most to least significant: for i = 1, shifting left 8
    // and then right 56 leaves the second-highest byte.
    keyBytes[0] = (seed ushr 56).toByte()
    for (i in 1 until 8) {
      keyBytes[i] = (seed shl (i * 8) ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))

    // Each packed string holds encrypted chunks; the character after a chunk gives the next chunk's length
    val unpacked = arrayOfNulls<String>(7)
    var count = 0
    var packed = ""
    var chunkLength = '('.code
    // Starts at -1 because each pass first increments, which skips the length character that
    // follows the previous chunk.
    var position = -1
    var lastPart = false
    while (true) {
      position++
      val chunk = packed.substring(position, position + chunkLength)
      // Unpacked entries are interned.
      unpacked[count++] = decodeUtf8(cipher.doFinal(chunk.toByteArray(charset("ISO-8859-1")))).intern()
      position += chunkLength
      if (position < packed.length) {
        chunkLength = packed[position].code
      } else if (!lastPart) {
        lastPart = true
        packed = ""
        chunkLength = '8'.code
        position = -1
      } else {
        break
      }
    }
    strings = unpacked
    cache = arrayOfNulls(7)

    val serialDescriptor = PluginGeneratedSerialDescriptor(
        decryptString(10838, 0x5a05c89f19ce9740L xor seed), this, 3)
    serialDescriptor.addElement(decryptString(10715, 0x7d616282935194c9L xor seed), true)
    serialDescriptor.addElement(decryptString(4885, 0x3336f85cb21c2e04L xor seed), true)
    serialDescriptor.addElement(decryptString(19872, 0x21b46a6762d7f0b3L xor seed), true)
    descriptor = serialDescriptor
  }

  /**
   * Order must match the element indices 0, 1 and 2 that deserialize uses.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
    StringSerializer.nullable,
    ArrayListSerializer(StringSerializer).nullable,
    StringSerializer.nullable)
  }

  public override fun deserialize(decoder: Decoder): SessionInfo2 {
    val desc = descriptor

    // Bit 0, 1 or 2 is set when element 0, 1 or 2 is read; the sequential path sets all bits at
    // once.
    var seen = 0
    var firstString: String? = null
    var stringList: List<String>? = null
    var secondString: String? = null

    decoder.beginStructure(desc).run {
      // In sequential mode the decoder promises all elements in index order, so there is no index
      // loop.
      if (decodeSequentially()) {
        firstString = decodeNullableSerializableElement(desc, 0, StringSerializer, firstString)
        stringList = decodeNullableSerializableElement(desc, 1, ArrayListSerializer(StringSerializer), stringList)
        secondString = decodeNullableSerializableElement(desc, 2, StringSerializer, secondString)
        seen = Int.MAX_VALUE
      }
      else {
        while (true) {
          // -1 signals that the structure has no more elements; any other unknown index throws
          // UnknownFieldException.
          val index = decodeElementIndex(desc)
          when (index) {
            -1 -> {
              break
            }
            0 -> {
              firstString = decodeNullableSerializableElement(desc, 0, StringSerializer, firstString)
              seen = seen or 1
            }
            1 -> {
              stringList = decodeNullableSerializableElement(desc, 1, ArrayListSerializer(StringSerializer), stringList)
              seen = seen or 2
            }
            2 -> {
              secondString = decodeNullableSerializableElement(desc, 2, StringSerializer, secondString)
              seen = seen or 4
            }
            else -> throw UnknownFieldException(index)
          }
        }
      }
      endStructure(desc)
    }
    return SessionInfo2(seen, firstString, stringList, secondString, null)
  }

  public override fun serialize(encoder: Encoder, obj: SessionInfo2) {
    val desc = descriptor
    encoder.beginStructure(desc).run {
      SessionInfo2.writeSelf(obj, this, desc)
      endStructure(desc)
    }
  }

  // Decodes UTF-8 sequences of up to three bytes; longer lead bytes near the end are skipped
  private fun decodeUtf8(bytes: ByteArray): String {
    var count = 0
    val length = bytes.size
    val chars = CharArray(length)
    var index = 0
    while (index < length) {
      val value = 0xff and bytes[index].toInt()
      // Bytes below 192, including stray continuation bytes, become one char each.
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
    // Only the first count chars are used, since multibyte sequences yield fewer chars than bytes.
    return String(chars, 0, count)
  }

  // Decrypts the table entry picked by number and seed once, then serves it from the cache
  private fun decryptString(number: Int, seed: Long): String {
    // The result is the index into strings and cache, so it has to fall within 0 to 6.
    val maskCode = number xor (seed and 0x7fffL).toInt() xor 0x7ee5
    if (cache[maskCode] == null) {
      val cipherArray: Array<Any?> = try {
        val threadId = Thread.currentThread().id
        var cached = threadCache[threadId]
        if (cached == null) {
          cached = arrayOfNulls<Any>(3)
          cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding")
          cached[1] = SecretKeyFactory.getInstance("DES")

          val ivArray = ByteArray(8)
          cached[2] = IvParameterSpec(ivArray)

          threadCache[threadId] = cached
        }
        cached
      }
      catch (e: Exception) {
        // Any failure while creating the cipher objects is rethrown wrapped in a RuntimeException.
        throw RuntimeException("com/jetbrains/codeWithMe/b/b", e)
      }

      // The key is built the same way as in init, but from the seed passed in for this entry.
      val keyBytes = ByteArray(8)
      keyBytes[0] = (seed ushr 56).toByte()
      var i2 = 1
      while (i2 < 8) {
        keyBytes[i2] = (seed shl (i2 * 8) ushr 56).toByte()
        i2 += 1
      }

      val keySpec = DESKeySpec(keyBytes)

      val factory = cipherArray[1] as SecretKeyFactory
      val key2 = factory.generateSecret(keySpec)
      val cipher2 = cipherArray[0] as Cipher
      // The per-thread cipher is reinitialised on every cache miss, because each entry has its own
      // key.
      cipher2.init(Cipher.DECRYPT_MODE, key2, cipherArray[2] as IvParameterSpec)
      val bytes = strings[maskCode]!!.toByteArray(charset("ISO-8859-1"))
      cache[maskCode] = decodeUtf8(cipher2.doFinal(bytes))
    }

    val cacheValue = cache[maskCode]!!
    return cacheValue
  }
}
