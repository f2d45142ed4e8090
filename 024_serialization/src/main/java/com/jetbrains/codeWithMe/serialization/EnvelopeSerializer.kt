/*
 * Serializes and deserializes Envelope as a two-element structure: a Credentials value, then a
 * string. The init block decrypts a six-entry string table into strings, then builds the
 * descriptor, whose names come from decryptString. decryptString decrypts one table entry on first
 * use and keeps the result in cache. serialize hands the field writing to Envelope.writeSelf, and
 * deserialize records in a bit mask which fields it saw.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.KeyDerivation

import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object EnvelopeSerializer : GeneratedSerializer<Envelope> {
  private val keyBase: Long = KeyDerivation.create(1919349393520201235L, 8517027898614603723L, null).derive(80187056924555L)

  /**
   * Holds a Cipher, key factory and IV for each thread id, filled lazily by decryptString, so each
   * thread id gets its own Cipher instance.
   */
  private val threadKeys: HashMap<Long, Array<Any>> = HashMap<Long, Array<Any>>(13)

  private val strings: Array<String?>

  /**
   * Holds decrypted strings by table index; a null slot means that entry has not been decrypted
   * yet.
   */
  private val cache: Array<String?> = arrayOfNulls<String?>(6)

  override val descriptor: SerialDescriptor

  init {
    // Both the bulk-decryption key and every mask passed to decryptString are XORed with c, so all
    // of them depend on keyBase.
    val c = keyBase xor 0x6b7ab5c40470L
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory = SecretKeyFactory.getInstance("DES")
    val key = ByteArray(8)
    // Writes c big-endian into the key: c = 0x0102030405060708 gives key bytes 01, 02, …, 08.
    key[0] = ((c) ushr 56).toByte()
    for (i in 1..7) {
      key[i] = (((c) shl (i * 8)) ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(key)), IvParameterSpec(ByteArray(8)))
    val result = arrayOfNulls<String?>(6)
    var resultIndex = 0
    // Two encrypted blocks of length-prefixed chunks; the end of the second block ends the loop
    var encrypted = ""
    var length = encrypted.length
    var chunkLength = 16
    var index = -1
    var secondBlock = false
    while (true) {
      index += 1
      // Worked trace: index starts at 0 and reads chars 0..15, then moves to 16. The char at 16
      // gives the next length L, and the loop's increment starts the next chunk at 17.
      val chunk = encrypted.substring(index, index + chunkLength)
      // ISO-8859-1 turns each char into exactly one byte before DES decryption.
      val decryptedString = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
      result[resultIndex++] = decryptedString
      index += chunkLength
      if (index < length) {
        chunkLength = encrypted[index].code
        continue
      }
      if (secondBlock) {
        break
      }
      encrypted = ""
      length = encrypted.length
      chunkLength = 16
      index = -1
      secondBlock = true
    }
    // This must be assigned before the descriptor is built below, because decryptString reads
    // strings.
    strings = result
    val result1 = PluginGeneratedSerialDescriptor(decryptString(14448, 0x484d6d15f5577c7dL xor c), EnvelopeSerializer, 2)
    // Both elements are added as non-optional (false).
    result1.addElement(decryptString(3087, 0xd164f4fdf24806L xor c), false)
    result1.addElement(decryptString(6465, 0x7fae19fa0444dd4aL xor c), false)
    descriptor = result1
  }

  override fun serialize(encoder: Encoder, value: Envelope) {
    val output = encoder.beginStructure(descriptor)
    Envelope.writeSelf(value, output, descriptor)
    output.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): Envelope {
    val input = decoder.beginStructure(descriptor)
    var bitMask0 = 0
    var local0: Credentials? = null
    var local1: String? = null
    if (input.decodeSequentially()) {
      local0 = input.decodeSerializableElement(descriptor, 0, CredentialsSerializer(), local0)
      local1 = input.decodeStringElement(descriptor, 1)
      // Sequential decoding supplies every element in order, so all mask bits are set at once.
      bitMask0 = Int.MAX_VALUE
    } else {
      loop@ while (true) {
        when (val index = input.decodeElementIndex(descriptor)) {
          0 -> {
            local0 = input.decodeSerializableElement(descriptor, 0, CredentialsSerializer(), local0)
            // Bit 0 marks element 0 as seen; bit 1 below marks element 1. A repeated index simply
            // overwrites the local.
            bitMask0 = bitMask0 or 1
          }

          1 -> {
            local1 = input.decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
          }

          CompositeDecoder.DECODE_DONE -> break@loop
          else -> throw UnknownFieldException(index)
        }
      }
    }
    input.endStructure(descriptor)
    // The mask and both locals go to the Envelope constructor; any field that was never decoded
    // stays null.
    return Envelope(bitMask0, local0, local1, null)
  }

  /**
   * The order must match element indices 0 and 1 as deserialize reads them.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(CredentialsSerializer(), StringSerializer)

  private fun decryptString(index: Int, mask: Long): String {
    // Only the low 15 bits of mask affect the index, and the result has to fall in 0..5 to fit
    // strings and cache.
    val decIndex = (index xor (mask and 0x7fffL).toInt()) xor 29341
    when (cache[decIndex]) {
      null -> {
        val keyPair: Array<Any> = try {
          val threadId = Thread.currentThread().id
          var keys = threadKeys[threadId]
          if (keys == null) {
            keys = arrayOf<Any>(Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), IvParameterSpec(ByteArray(8)))
            threadKeys[threadId] = keys
          }
          keys
        } catch (e: Exception) {
          throw RuntimeException("com/jetbrains/codeWithMe/b/aT", e)
        }
        val key = ByteArray(8)
        // The key is built from mask the same way init builds its key from c, most significant
        // byte first.
        key[0] = ((mask) ushr 56).toByte()
        for (i in 1..7) {
          key[i] = (((mask) shl (i * 8)) ushr 56).toByte()
        }
        val sk = (keyPair[1] as SecretKeyFactory).generateSecret(DESKeySpec(key))
        (keyPair[0] as Cipher).init(Cipher.DECRYPT_MODE, sk, keyPair[2] as IvParameterSpec)
        val s = strings[decIndex]!!
        val b = s.toByteArray(Charsets.ISO_8859_1)
        cache[decIndex] = decodeModifiedUtf8((keyPair[0] as Cipher).doFinal(b))
        return cache[decIndex]!!
      }

      else -> return cache[decIndex]!!
    }
  }

  /**
   * Decodes modified UTF-8 into one char per one-, two- or three-byte sequence. A lead byte of
   * 0xE0 or above that has fewer than two bytes after it is skipped.
   */
  private fun decodeModifiedUtf8(bytes: ByteArray): String {
    var index = 0
    val length = bytes.size
    val chars = CharArray(length)
    var i = 0
    while (i < length) {
      val v = bytes[i].toInt() and 0xff
      when {
        // Any byte below 0xC0 maps straight to a char, including bare continuation bytes.
        v < 0xc0 -> chars[index++] = v.toChar()
        // Example: C3 A9 gives (0x03 shl 6) or 0x29 = 0xE9, which is é.
        v < 0xe0 -> chars[index++] = (((v and 0x1f) shl 6) or (bytes[++i].toInt() and 0x3f)).toChar()
        (i < length - 2) -> chars[index++] = (((v and 0x0f) shl 12) or ((bytes[++i].toInt() and 0x3f) shl 6) or (bytes[++i].toInt() and 0x3f)).toChar()
        else -> {
        }
      }
      i++
    }
    return String(chars, 0, index)
  }
}
