/*
 * Serializes Payload as a two-element kotlinx.serialization structure, with a string at index 0
 * and a Metadata value at index 1. The descriptor's serial name and both element names come from a
 * six-entry encrypted table. Init decrypts that table with a DES/CBC cipher keyed from keySeed,
 * and decryptString decrypts single entries again and caches them. serialize hands field writing
 * to Payload.write$Self. deserialize reads the elements itself and passes a presence bitmask to
 * the Payload constructor.
 */
package com.jetbrains.codeWithMe.serialization

import com.jetbrains.rdserver.actions.ActionKeyProvider
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object PayloadSerializer : GeneratedSerializer<Payload> {

  /**
   * Must be declared before init, since init and every decryptString key derive from it.
   */
  private val keySeed: Long = ActionKeyProvider.create(-3684317725924058681L, -8138343623725348450L, null).deriveKey(30918413205635L)

  /**
   * Assigned in init before the descriptor is built, because decryptString reads it there.
   */
  private val cipherCache: HashMap<Long, Array<Any?>>

  private val encryptedStrings: Array<String?>

  private val decryptedStrings: Array<String?>

  /**
   * Built at the end of init, once both string arrays exist, because building it calls
   * decryptString.
   */
  override val descriptor: SerialDescriptor

  init {
    val key: Long = keySeed xor 0x1ee4c67ddfc7L
    cipherCache = HashMap(13)
    val cipher: Cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance("DES")
    // DES key bytes are the big-endian bytes of the derived key
    val keyBytes = ByteArray(8)
    keyBytes[0] = (key ushr 56).toByte()
    for (i in 1 until 8) {
      keyBytes[i] = (key shl i * 8 ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keyBytes)), IvParameterSpec(ByteArray(8)))

    // The string table is stored in two blocks of length-prefixed encrypted chunks
    val strings = arrayOfNulls<String>(6)
    var count = 0
    var data = ""
    var length = "".length
    var chunkLength = 16
    var index = -1
    // After the first block's data is used up, the loop resets to a second block whose first chunk
    // is 24 long, and it stops after that block ends.
    var secondBlock = false
    while (true) {
      index++
      val chunk = data.substring(index, index + chunkLength)
      strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(Charsets.ISO_8859_1))).intern()
      index += chunkLength
      if (index < length) {
        // Later chunk lengths are read from the char that precedes each chunk.
        chunkLength = data[index].code
        continue
      }
      if (secondBlock) {
        break
      }
      data = ""
      length = "".length
      chunkLength = 24
      index = -1
      secondBlock = true
    }
    encryptedStrings = strings
    // Must be allocated before the decryptString calls below, which read and fill it.
    decryptedStrings = arrayOfNulls(6)

    // The 2 is the element count and must match the two addElement calls and childSerializers.
    val serialDescriptor = PluginGeneratedSerialDescriptor(decryptString(19023, 0x7b21c529a8c281afL xor key), this, 2)
    // False marks the element as required, not optional.
    serialDescriptor.addElement(decryptString(4852, 0x971964a32765912L xor key), false)
    serialDescriptor.addElement(decryptString(15224, 0x1b07a0e31953709fL xor key), false)
    descriptor = serialDescriptor
  }

  override fun serialize(encoder: Encoder, value: Payload) {
    val serialDescriptor = descriptor
    val output = encoder.beginStructure(serialDescriptor)
    // Payload's generated write$Self writes the fields between beginStructure and endStructure.
    Payload.`write$Self`(value, output, serialDescriptor)
    output.endStructure(serialDescriptor)
  }

  override fun deserialize(decoder: Decoder): Payload {
    // Only whether markers is null matters here, since it selects the decoding path below.
    val markers = FlowGuard.markers()
    val serialDescriptor = descriptor
    var seen = 0
    var name: String? = null
    var metadata: Metadata? = null
    val input = decoder.beginStructure(serialDescriptor)
    var decodeByIndex = true
    // If the format allows sequential decoding, both elements are read in index order without
    // asking for indices.
    if (markers == null || input.decodeSequentially()) {
      name = input.decodeStringElement(serialDescriptor, 0)
      metadata = input.decodeSerializableElement(serialDescriptor, 1, MetadataSerializer(), metadata)
      // Int.MAX_VALUE sets every bit, so every field counts as present after a sequential read.
      seen = Int.MAX_VALUE
      // The indexed loop also runs when markers is null, even after the sequential read.
      decodeByIndex = markers == null
    }
    if (decodeByIndex) {
      loop@ while (true) {
        // Returns -1 once the structure has no more elements.
        val elementIndex = input.decodeElementIndex(serialDescriptor)
        when (elementIndex) {
          -1 -> break@loop
          0 -> {
            name = input.decodeStringElement(serialDescriptor, 0)
            // Bit 1 means name was read and bit 2 means metadata was read, so input with only the
            // name gives seen = 1.
            seen = seen or 1
            if (markers != null) {
              continue@loop
            }
          }
          // Index 1 falls through to the shared metadata decode after the when.
          1 -> {
          }
          else -> throw UnknownFieldException(elementIndex)
        }
        // The previous metadata is passed as the old value, so a repeated element is decoded
        // against it.
        metadata = input.decodeSerializableElement(serialDescriptor, 1, MetadataSerializer(), metadata)
        seen = seen or 2
        if (markers == null) {
          break@loop
        }
      }
    }
    input.endStructure(serialDescriptor)
    // Passes seen along with both values; a value stays null if its element never appeared.
    return Payload(seen, name, metadata, null)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // The order must match the element indices: the String serializer at 0 and the Metadata
    // serializer at 1.
    return arrayOf<KSerializer<*>>(StringSerializer, MetadataSerializer())
  }

  /**
   * Decodes 1-, 2- and 3-byte sequences; bytes below 192 map straight to chars, and a truncated
   * 3-byte lead is skipped.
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
    // The table index mixes id, the key's low 15 bits and a constant, and it must fall within the
    // six entries.
    val index: Int = id xor (key and 0x7fffL).toInt() xor 0x4846
    if (decryptedStrings[index] == null) {
      val cipherSet: Array<Any?>
      try {
        // Each thread reuses its own cipher set, because a Cipher holds state between init and
        // doFinal.
        val threadId: Long = Thread.currentThread().id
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
        throw RuntimeException("com/jetbrains/codeWithMe/b/d", e)
      }
      val keyBytes = ByteArray(8)
      keyBytes[0] = (key ushr 56).toByte()
      for (i in 1 until 8) {
        keyBytes[i] = (key shl i * 8 ushr 56).toByte()
      }
      val secretKey = (cipherSet[1] as SecretKeyFactory).generateSecret(DESKeySpec(keyBytes))
      (cipherSet[0] as Cipher).init(Cipher.DECRYPT_MODE, secretKey, cipherSet[2] as IvParameterSpec)
      val bytes = encryptedStrings[index]!!.toByteArray(Charsets.ISO_8859_1)
      // The plain text is cached, so later calls for this index skip decryption.
      decryptedStrings[index] = decodeModifiedUtf8((cipherSet[0] as Cipher).doFinal(bytes))
    }
    return decryptedStrings[index]!!
  }
}
