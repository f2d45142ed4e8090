/*
 * Encodes and decodes ConnectionInfo as a structure of three elements: two URIs handled by
 * UriSerializer and a string-to-string map. serialize hands the writing of elements to
 * ConnectionInfo.write, while deserialize gathers elements into locals plus a bitmask of the
 * indices it saw and passes both to the ConnectionInfo constructor. The descriptor's serial name
 * and element names come from a string table, not literals. The init block decrypts one DES layer
 * of that table into encryptedStrings, and decryptString decrypts an entry a second time on
 * demand. The init block must fill encryptedStrings before it builds the descriptor, because
 * decryptString reads that table.
 */
package com.jetbrains.codeWithMe.serialization

import java.net.URI
import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import com.jetbrains.rdserver.actions.ActionKeyProvider

@OptIn(InternalSerializationApi::class)
object ConnectionInfoSerializer : GeneratedSerializer<ConnectionInfo> {
  /**
   * Has no initializer and is assigned last in the init block, with elements added in index order
   * 0, 1, 2.
   */
  override val descriptor: SerialDescriptor

  /**
   * The array order must match the element indices that deserialize uses: 0 and 1 are URIs and 2
   * is the map.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf<KSerializer<*>>(UriSerializer,
                                   UriSerializer,
                                   MapSerializer(String.serializer(), String.serializer()))
  }

  override fun serialize(encoder: Encoder, value: ConnectionInfo) {
    val serialDesc = descriptor
    val output = encoder.beginStructure(serialDesc)
    ConnectionInfo.write(value, output, serialDesc)
    output.endStructure(serialDesc)
  }

  override fun deserialize(decoder: Decoder): ConnectionInfo {
    val desc = descriptor
    // Bit i is set once element i has been decoded: 0x1, 0x2 and 0x4.
    var bitMask0 = 0
    var local0: URI? = null
    var local1: URI? = null
    var local2: Map<String, String>? = null
    val inputClassDesc = decoder.beginStructure(desc)
    // Sequential mode reads every element in index order without an index lookup, so the mask is
    // set to all ones.
    if (inputClassDesc.decodeSequentially()) {
      local0 = inputClassDesc.decodeSerializableElement(desc, 0, UriSerializer, local0)
      local1 = inputClassDesc.decodeSerializableElement(desc, 1, UriSerializer, local1)
      local2 = inputClassDesc.decodeSerializableElement(desc, 2,
                                                        MapSerializer(String.serializer(), String.serializer()),
                                                        local2)
      bitMask0 = Int.MAX_VALUE
    } else {
      // Elements can arrive in any order. A repeated index decodes again with the earlier value
      // passed in, and OR-ing the same bit twice changes nothing. For example, if only 0 and 2
      // arrive, the mask ends as 0x5 and local1 stays null.
      while (true) {
        val index = inputClassDesc.decodeElementIndex(desc)
        when (index) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            local0 = inputClassDesc.decodeSerializableElement(desc, 0, UriSerializer, local0)
            bitMask0 = bitMask0 or 0x00000001
          }
          1 -> {
            local1 = inputClassDesc.decodeSerializableElement(desc, 1, UriSerializer, local1)
            bitMask0 = bitMask0 or 0x00000002
          }
          2 -> {
            local2 = inputClassDesc.decodeSerializableElement(desc, 2,
                                                              MapSerializer(String.serializer(), String.serializer()),
                                                              local2)
            bitMask0 = bitMask0 or 0x00000004
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    inputClassDesc.endStructure(desc)
    // Any of the three locals may still be null here, together with the mask of what was read.
    return ConnectionInfo(bitMask0, local0, local1, local2, null)
  }

  private val keySeed: Long = ActionKeyProvider.obtain(-433456545375846263L, 1702602230209425281L, null).keyFor(112125680648387L)
  private val encryptedStrings: Array<String?>
  /**
   * Holds plaintext per table slot, so each slot is decrypted at most once and later calls return
   * the cached string.
   */
  private val decryptedStrings: Array<String?> = arrayOfNulls<String>(7)
  /**
   * Keyed by thread id. Each entry holds a Cipher, a SecretKeyFactory and a zero IV at positions
   * 0, 1 and 2, which the casts below depend on.
   */
  private val cipherCache: MutableMap<Long, Array<Any?>> = HashMap<Long, Array<Any?>>(13)

  private fun decryptString(
    key: Int,
    l: Long): String {
    // The slot index mixes key with the low 15 bits of l.
    val idx = (key xor (l and 0x7FFFL).toInt()) xor 0x309b
    if (decryptedStrings[idx] == null) {
      // One cipher set per thread, reused across lookups
      val deserLocal = try {
        val threadId = Thread.currentThread().id
        var res: Array<Any?>? = cipherCache[threadId]
        if (res == null) {
          res = arrayOf<Any?>(Cipher.getInstance("DES/CBC/PKCS5Padding"),
                              SecretKeyFactory.getInstance("DES"),
                              IvParameterSpec(ByteArray(8)))
          cipherCache[threadId] = res
        }
        res
      } catch (e: Exception) {
        // Any failure while looking up the cipher objects is rethrown as a RuntimeException.
        throw RuntimeException("com/jetbrains/codeWithMe/b/a5", e)
      }
      val helperArr = ByteArray(8)
      // Packs l big-endian into 8 key bytes. For example, 0x0102030405060708 gives bytes 01
      // through 08.
      helperArr[0] = (l ushr 56).toByte()
      for (i in 1..< 8) {
        helperArr[i] = ((l shl (i * 8)) ushr 56).toByte()
      }
      val keySpec = DESKeySpec(helperArr)
      val secretKey = (deserLocal[1] as SecretKeyFactory).generateSecret(keySpec)
      (deserLocal[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, deserLocal[2] as IvParameterSpec)
      // ISO_8859_1 maps each char from 0 to 255 to one byte, so the stored string turns back into
      // its raw ciphertext bytes.
      val encStr = encryptedStrings[idx]!!.toByteArray(Charsets.ISO_8859_1)
      val decipherBytes = (deserLocal[0] as Cipher).doFinal(encStr)
      decryptedStrings[idx] = decodeModifiedUtf8(decipherBytes)
    }
    return decryptedStrings[idx] as String
  }

  // Decodes the modified UTF-8 bytes of a decrypted string
  private fun decodeModifiedUtf8(bytes: ByteArray): String {
    var length = 0
    // The byte count is an upper bound on the char count, and length tracks how many chars are
    // filled.
    val chars = CharArray(bytes.size)
    var i = 0
    while (i < bytes.size) {
      // Lead bytes below 192 are copied as they are, 192 to 223 start a two-byte form, and higher
      // values start a three-byte form. For example, C3 A9 gives (3 shl 6) or 0x29 = 0xE9.
      val b1 = bytes[i].toInt() and 255
      if (b1 < 192) {
        chars[length++] = b1.toChar()
      } else if (b1 < 224) {
        i++
        chars[length++] = ((b1 and 31 shl 6) or (bytes[i].toInt() and 63)).toChar()
      } else if (i < bytes.size - 2) {
        // The three-byte form is decoded only when two more bytes follow. Otherwise the lead byte
        // is skipped.
        var k = b1 and 15 shl 12
        k = k or (bytes[++i].toInt() and 63 shl 6)
        chars[length++] = (k or (bytes[++i].toInt() and 63)).toChar()
      }
      i++
    }
    return String(chars, 0, length)
  }

  init {
    // The same seed keys the table decryption here and unmasks the l arguments passed to
    // decryptString below.
    val seed = keySeed xor 0x54a07ee67f8L
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory = SecretKeyFactory.getInstance("DES")
    val seedBytes = ByteArray(8)
    seedBytes[0] = (seed ushr 56).toByte()
    for (i in 1..< 8) {
      seedBytes[i] = ((seed shl (i * 8)) ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(seedBytes)), IvParameterSpec(ByteArray(8)))

    // The encrypted table is stored as two blobs of length-prefixed chunks
    val strings = arrayOfNulls<String>(7)
    var count = 0
    var blob = ""
    var blobLength = blob.length
    var chunkLength = '0'.code
    // The code of the char at each chunk boundary gives the next chunk's length. The first length
    // in each blob is preset, and pos starts at -1 so the increment lands on the first data byte.
    var pos = -1
    var secondBlob = false
    while (true) {
      pos++
      val chunk = blob.substring(pos, pos + chunkLength)
      // Interning makes equal table entries share one String instance.
      strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
      pos += chunkLength
      if (pos < blobLength) {
        chunkLength = blob[pos].code
        continue
      }
      if (secondBlob) {
        break
      }
      blob = ""
      blobLength = blob.length
      chunkLength = '8'.code
      pos = -1
      secondBlob = true
    }
    encryptedStrings = strings

    // Each name lookup passes a slot key and a value masked with seed, so the key bytes used in
    // decryptString depend on keySeed.
    val pluginDescriptor = PluginGeneratedSerialDescriptor(decryptString(6416, 0x774a6a166490194aL xor seed),
                                                           this,
                                                           3)
    pluginDescriptor.addElement(decryptString(22312, 0x230ccff073a95776L xor seed), false)
    pluginDescriptor.addElement(decryptString(17458, 0x3112271a5183c46dL xor seed), false)
    pluginDescriptor.addElement(decryptString(12789, 0x2d2429607aa131adL xor seed), false)
    descriptor = pluginDescriptor
  }
}
