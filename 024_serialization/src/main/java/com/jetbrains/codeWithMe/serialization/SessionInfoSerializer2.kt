/*
 * Reads and writes ConnectionConfig values with kotlinx.serialization as one structure of seven
 * elements: five strings, a set decoded with MemberSerializer and a nullable list decoded with
 * EntrySerializer. The class and element names in the descriptor come from a string table. The
 * init block fills that table by DES-decrypting packed chunks into strings, and decryptString
 * decrypts an entry again with its own key and caches the result in decodedStrings. Kotlin runs
 * object initializers in source order, so both arrays are ready before descriptor calls
 * decryptString. While decoding, a bit mask records which elements were read and is passed with
 * the values to the ConnectionConfig constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SessionInfoSerializer2 : GeneratedSerializer<ConnectionConfig> {

  /**
   * Every DES key in this object is this seed xored with a per-use constant, so a different seed
   * changes every key.
   */
  private val keySeed: Long = ActionKeyProvider.create(2902213812445511316L, -3687723150654188919L, null).derive(56017995169808L)
  
  /**
   * Keyed by thread id; each value holds a Cipher, a SecretKeyFactory and an IvParameterSpec at
   * positions 0, 1 and 2, which decryptString casts back by position.
   */
  private val threadCiphers = java.util.HashMap<Long, Array<Any>>(13)

  /**
   * Eleven slots, filled in order by init and read by decryptString through a computed index.
   */
  private val strings: Array<String?> = arrayOfNulls(11)

  /**
   * Cache parallel to strings; null means that entry has not been decrypted yet.
   */
  private val decodedStrings: Array<String?>
  
  init {
    val stringKey = keySeed xor 0x354900ede012L
    val cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory = javax.crypto.SecretKeyFactory.getInstance("DES")
    val keyBytes = ByteArray(8)
    // Packs the key big-endian: for i from 1 to 7, shifting left by 8*i and then unsigned right by
    // 56 isolates the i-th byte from the top. For example, 0x0102030405060708 gives the bytes 01
    // to 08.
    keyBytes[0] = (stringKey ushr 56).toByte()
    for (i in 1..7) {
      keyBytes[i] = (stringKey shl (8*i) ushr 56).toByte()
    }
    val desKeySpec = javax.crypto.spec.DESKeySpec(keyBytes)
    val secretKey = keyFactory.generateSecret(desKeySpec)
    // The IV is eight zero bytes.
    val ivSpec = javax.crypto.spec.IvParameterSpec(ByteArray(8))
    cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, ivSpec)
    // Two packed tables are read in turn; each chunk's length is the character just before it
    var input = ""
    var length = input.length
    // The first chunk of each table is 32 characters long; later lengths are read from the data.
    var chunkSize = ' '.code
    // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk, and
    // on the character after the length marker for later chunks.
    var offset = -1
    var index = 0
    var secondPart = false
    while (true) {
      offset++
      val chunk = input.substring(offset, offset + chunkSize)
      // ISO_8859_1 turns each character 0 to 255 into exactly one byte, so the chunk's characters
      // map back to the raw ciphertext bytes.
      val decodedChunk = decodeBytes(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
      strings[index++] = decodedChunk
      offset += chunkSize
      // More data follows, so the character at offset gives the next chunk's length.
      if (offset < length) {
        chunkSize = input[offset].code
        continue
      }
      // When the first table ends, the loop resets and reads the second one. index keeps counting,
      // so the second table's entries follow the first's. The loop stops after the second table.
      if (secondPart) break
      secondPart = true
      input = ""
      length = input.length
      chunkSize = ' '.code
      offset = -1
    }
  decodedStrings = arrayOfNulls<String?>(11)
}

  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor(decryptString(31199, keySeed xor 0x6e791c8bf4ecbbfdL), this, 7).apply {
      // Elements 0 to 4 are required strings and are read with decodeStringElement.
      addElement(decryptString(7855, keySeed xor 0x694b1207b29bdc85L), false)
      addElement(decryptString(8003, keySeed xor 0x40dd7ad8096b5d66L), false)
      addElement(decryptString(18375, keySeed xor 0x67da9b77fa185e1L), false)
      addElement(decryptString(13331, keySeed xor 0x4e1670d93669f632L), false)
      addElement(decryptString(2130, keySeed xor 0x6249da4d0091ca79L), false)
      addElement(decryptString(3430, keySeed xor 0x2ba5281259abcf42L), false)
      // Only element 6 is marked optional, which matches the nullable list serializer used for it.
      addElement(decryptString(25527, keySeed xor 0x4344463c2609a194L), true)
    }

  override fun serialize(encoder: Encoder, value: ConnectionConfig) {
    val outputClass = encoder.beginStructure(descriptor)
    // ConnectionConfig.writeSelf writes the elements between beginStructure and endStructure.
    ConnectionConfig.writeSelf(value, outputClass, descriptor)
    outputClass.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): ConnectionConfig {
    // Bit i is set once element i has been read; for example, 0x1 or 0x4 gives 0x5 when elements 0
    // and 2 were seen.
    var bitMask0 = 0
    var local0: String? = null
    var local1: String? = null
    var local2: String? = null
    var local3: String? = null
    var local4: String? = null
    var local5: Set<Any?>? = null
    var local6: List<Any?>? = null
    val inputClass: CompositeDecoder = decoder.beginStructure(descriptor)
    try {
      // In sequential mode the decoder supplies every element in index order, so all seven are
      // read directly and the mask is set to 2147483647, with every low bit set.
      if (inputClass.decodeSequentially()) {
        local0 = inputClass.decodeStringElement(descriptor, 0)
        local1 = inputClass.decodeStringElement(descriptor, 1)
        local2 = inputClass.decodeStringElement(descriptor, 2)
        local3 = inputClass.decodeStringElement(descriptor, 3)
        local4 = inputClass.decodeStringElement(descriptor, 4)
        local5 = inputClass.decodeSerializableElement(descriptor, 5, LinkedHashSetSerializer(MemberSerializer()), local5) as Set<Any?>?
        local6 = inputClass.decodeNullableSerializableElement(descriptor, 6, ArrayListSerializer(EntrySerializer), local6) as List<Any?>?
        bitMask0 = 2147483647

      } else {
        // Otherwise the decoder reports indices in any order until it returns -1. A repeated index
        // overwrites the earlier value, and the collection decoders receive the previous value.
        while (true) {
          val idx: Int = inputClass.decodeElementIndex(descriptor)
          when (idx) {
            0 -> {
              local0 = inputClass.decodeStringElement(descriptor, 0)
              bitMask0 = bitMask0 or 0x1
            }

            1 -> {
              local1 = inputClass.decodeStringElement(descriptor, 1)
              bitMask0 = bitMask0 or 0x2
            }

            2 -> {
              local2 = inputClass.decodeStringElement(descriptor, 2)
              bitMask0 = bitMask0 or 0x4
            }

            3 -> {
              local3 = inputClass.decodeStringElement(descriptor, 3)
              bitMask0 = bitMask0 or 0x8
            }

            4 -> {
              local4 = inputClass.decodeStringElement(descriptor, 4)
              bitMask0 = bitMask0 or 0x10
            }

            5 -> {
              local5 = inputClass.decodeSerializableElement(descriptor, 5, LinkedHashSetSerializer(MemberSerializer()), local5) as Set<Any?>?
              bitMask0 = bitMask0 or 0x20
            }

            6 -> {
              local6 = inputClass.decodeNullableSerializableElement(descriptor, 6, ArrayListSerializer(EntrySerializer), local6) as List<Any?>?
              bitMask0 = bitMask0 or 0x40
            }

            -1 -> break
            else -> throw UnknownFieldException(idx)
          }
        }
      }
    } catch (e: UnknownFieldException) {
      // wrapUnknownField rethrows the same exception unchanged.
      throw wrapUnknownField(e)
    }
    inputClass.endStructure(descriptor)
    return ConnectionConfig(
      bitMask0, local0, local1, local2, local3, local4, local5, local6, null
    )
  }

  /**
   * The order must match the descriptor's element indices 0 to 6.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
      StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, LinkedHashSetSerializer(MemberSerializer()),
      ArrayListSerializer(EntrySerializer).nullable
    )
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> {
    return super.typeParametersSerializers()
  }

  private fun wrapUnknownField(e: UnknownFieldException): UnknownFieldException {
    return e
  }

  // Decodes the modified UTF-8 form of the decrypted bytes; an incomplete three-byte sequence at the end is skipped
  private fun decodeBytes(data: ByteArray): String {
        var si = 0
        var limit = data.size
        // A character never needs more than one byte here, so data.size is enough room.
        val decoded = CharArray(limit)
        var di = 0
        while (si < limit) {
            var srcByte = (data[si++].toInt() and 255)
            if (srcByte < 192) {
                decoded[di++] = srcByte.toChar()
                continue
            }
            if (srcByte < 224) {
                // Two-byte form: for example, C3 A9 gives (0x03 shl 6) or 0x29 = 0xE9.
                srcByte = (srcByte and 31) shl 6 or ((data[si++].toInt() and 63).toInt())
            } else if (si < limit - 1) {
                srcByte = (srcByte and 15) shl 12 or ((data[si++].toInt() and 63) shl 6) or
                        (data[si++].toInt() and 63).toInt()
            } else {
                // Fewer than two bytes remain, so the lead byte is dropped.
                continue
            }
            decoded[di++] = srcByte.toChar()
        }
        return String(decoded, 0, di)
    }

  // Decrypts a table entry on first use and caches it; cipher objects are kept per thread
  private fun decryptString(stringId: Int, key: Long): String {
    // The table index comes from the id xored with the low 15 bits of the key and a constant; it
    // must fall between 0 and 10.
    val stackId = stringId xor (key and 0x7fffL).toInt() xor 0x2215
    if (decodedStrings[stackId] == null) {
      val ciphers = try {
        val threadId = Thread.currentThread().id
        var ciphers = threadCiphers[threadId]
        // The first call on a thread creates that thread's cipher objects and keeps them for later
        // calls.
        if (ciphers == null) {
          ciphers = arrayOf(
            javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding"),
            javax.crypto.SecretKeyFactory.getInstance("DES"),
            javax.crypto.spec.IvParameterSpec(ByteArray(8))
          )
          threadCiphers[threadId] = ciphers
        }
        ciphers
      } catch (e: Exception) {
        // Any failure to obtain the DES objects surfaces as a RuntimeException with a fixed
        // message.
        throw RuntimeException("com/jetbrains/codeWithMe/b/aL", e)
      }
      // Packs the key in the same big-endian way as init.
      val keyBytes = ByteArray(8)
      keyBytes[0] = (key ushr 56).toByte()
      for (i in 1..7) {
        keyBytes[i] = (key shl i * 8 ushr 56).toByte()
      }
      val desKeySpec = javax.crypto.spec.DESKeySpec(keyBytes)
      val secretKey = (ciphers[1] as javax.crypto.SecretKeyFactory).generateSecret(desKeySpec)
      (ciphers[0] as javax.crypto.Cipher).init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, ciphers[2] as javax.crypto.spec.IvParameterSpec)
      // Decrypts the entry produced by init and stores the decoded text, so later calls return the
      // cached string.
      decodedStrings[stackId] = decodeBytes((ciphers[0] as javax.crypto.Cipher).doFinal(strings[stackId]!!.toByteArray(Charsets.ISO_8859_1)))
    }
    return decodedStrings[stackId]!!
  }
}
