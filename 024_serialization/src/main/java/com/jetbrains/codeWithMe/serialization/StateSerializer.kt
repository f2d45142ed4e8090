/*
 * Serializes and deserializes SharedSession through the kotlinx.serialization plugin-internal
 * GeneratedSerializer contract, with a four-element descriptor whose names are DES-encrypted. When
 * the object loads, init builds a DES key from dataKey, decrypts the chunked string table into
 * strings, and then builds the descriptor by calling decryptString. decryptString decrypts one
 * entry on demand into cache, using cipher objects kept per thread. deserialize reads the elements
 * either in order or by index and passes a bitmask of seen fields to SharedSession. serialize
 * hands the field writing to SharedSession.writeSelf, between beginStructure and endStructure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.jetbrains.codeWithMe.serialization

import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.jetbrains.rdserver.actions.ActionKeyProvider

@Deprecated(
  message = "This synthesized declaration should not be used directly",
  replaceWith = ReplaceWith(expression = ""),
  level = DeprecationLevel.WARNING
)
public object StateSerializer : GeneratedSerializer<SharedSession> {
  /**
   * Base key: init XORs it with a constant to get staticKey, and each descriptor name's key is
   * staticKey XORed with a per-call constant.
   */
  private val dataKey: Long = ActionKeyProvider.create(-688950017508771725L, 7215899211662496407L, null).derive(97966005651109L)

  /**
   * Maps a thread id to that thread's decryption objects: a Cipher at index 0, a SecretKeyFactory
   * at 1 and an eight-byte IvParameterSpec at 2.
   */
  private val threadCiphers: HashMap<Long, Array<Any>>

  /**
   * Encrypted entries, addressed by the slot index that decryptString computes.
   */
  private val strings: Array<String?>

  /**
   * Plaintext for each slot of strings, filled lazily so each slot is decrypted at most once.
   */
  private val cache: Array<String?>

  public override val descriptor: SerialDescriptor

  init {
    val staticKey: Long = dataKey xor 0x1c20693ccfcbL
    this.threadCiphers = HashMap<Long, Array<Any>>(13)
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val keyFactory = SecretKeyFactory.getInstance("DES")
    // Builds the key bytes big-endian: shifting left by 8*i and then unsigned right by 56 keeps
    // one byte, so i=0 yields the top byte of staticKey and i=7 the lowest.
    val keySpec = ByteArray(8) {
      (staticKey shl (it shl 3) ushr 56).toByte()
    }
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(DESKeySpec(keySpec)), IvParameterSpec(ByteArray(8)))
    val decoded = arrayOfNulls<String>(8)
    var count = 0
    var data = ""
    var dataLength = data.length
    var chunkLength = ' '
    var pos = -1
    var secondPart = false
    // each chunk is prefixed by its length; the first block uses an implicit length of its own
    while (true) {
      pos++
      val chunk = data.substring(pos, pos + chunkLength.code)
      // Decrypted chunks fill decoded in order; it has eight slots, matching the size of cache.
      decoded[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.toByteArray(charset("ISO-8859-1")))).intern()
      pos += chunkLength.code
      if (pos < dataLength) {
        chunkLength = data[pos]
        continue
      }
      if (secondPart) {
        break
      }
      data = ""
      dataLength = data.length
      chunkLength = '\u0018'
      pos = -1
      secondPart = true
    }
    this.strings = decoded
    this.cache = arrayOfNulls<String>(8)
    // Four elements; the true flag on element 3 marks it optional, matching the nullable selection
    // range.
    this.descriptor = PluginGeneratedSerialDescriptor(decryptString(26253, 0x591a54808e4b740aL xor staticKey), this, 4).apply {
      addElement(decryptString(29081, 0x16202ac02eab631dL xor staticKey), false)
      addElement(decryptString(2315, 0x5f0b50294be89b8eL xor staticKey), false)
      addElement(decryptString(15264, 0x9b62325f8ada922L xor staticKey), false)
      addElement(decryptString(14384, 0x24fac0c339a72ab1L xor staticKey), true)
    }
  }

  private fun wrapUnknownField(e: UnknownFieldException): UnknownFieldException = e
  private fun decryptString(lvl1Key: Int, lvl2Key: Long): String {
    // Slot index is lvl1Key XOR the low 15 bits of lvl2Key XOR 0x6132. For example, a combined
    // value of 0x6135 gives slot 7. The result must fall in 0..7, or the array access throws.
    val myLvl3Key: Int = lvl1Key xor (lvl2Key and 0x7fffL).toInt() xor 0x6132
    var c_str: String? = this.cache[myLvl3Key]
    if (c_str == null) {
      val objs: Array<Any> = try {
        val threadId = Thread.currentThread().id
        // Reuses this thread's objects or creates and stores them; any failure here is rethrown as
        // a RuntimeException.
        this.threadCiphers[threadId] ?: Array<Any>(3) {
          when (it) {
            0 -> return@Array Cipher.getInstance(
                "DES/CBC/PKCS5Padding")
            1 -> return@Array SecretKeyFactory.getInstance("DES")
            else -> return@Array IvParameterSpec(ByteArray(8))
          }
        }.also { this.threadCiphers.put(threadId, it) }
      } catch (e: Exception) {
        throw RuntimeException("com/jetbrains/codeWithMe/b/G", e)
      }
      // Same big-endian key layout as in init, but taken from lvl2Key.
      val keySpec = ByteArray(8) {
        (lvl2Key shl (it shl 3) ushr 56).toByte()
      }
      (objs[1] as SecretKeyFactory).generateSecret(DESKeySpec(keySpec)).let {
        (objs[0] as Cipher).init(Cipher.DECRYPT_MODE, it, objs[2] as IvParameterSpec)
      }
      // The cipher is reinitialized on every miss because each slot has its own key; strings must
      // hold a value at this slot.
      this.cache[myLvl3Key] = decodeModifiedUtf8((objs[0] as Cipher).doFinal(this.strings[myLvl3Key]!!.toByteArray(charset("ISO-8859-1"))))
      c_str = this.cache[myLvl3Key]
    }
    return c_str!!
  }

  /**
   * Decodes modified UTF-8. Lead bytes below 192 map straight to a char. Bytes 192–223 take one
   * continuation byte (5+6 bits), so 0xC3 0xA9 gives (3 shl 6) or 0x29 = 0xE9. Higher leads take
   * two continuation bytes (4+6+6 bits), but only when two bytes remain; otherwise that lead is
   * dropped.
   */
  private fun decodeModifiedUtf8(bytes: ByteArray): String {
    var targetPos: Int = 0
    val byteCount: Int = bytes.size
    val chars: CharArray = CharArray(byteCount)
    var pos: Int = 0
    while (pos < byteCount) {
      val b: Int = bytes[pos].toInt() and 0xff
      if (b < 192) {
        chars[targetPos++] = b.toChar()
      } else if (b < 224) {
        chars[targetPos++] = (b and 0x1f shl 6 or (bytes[++pos].toInt() and 0x3f)).toChar()
      } else if (pos < byteCount - 2) {
        chars[targetPos++] = (b and 0xf shl 12 or ((bytes[++pos].toInt() and 0x3f) shl 6) or (bytes[++pos].toInt() and 0x3f)).toChar()
      }
      pos += 1
    }
    return String(chars, 0, targetPos)
  }

  /**
   * Bit i of seen1 (1, 2, 4, 8) records that element i was read; the mask goes to the
   * SharedSession constructor together with the values.
   */
  public override fun deserialize(decoder: Decoder): SharedSession {
    var local_members_s: Set<Member>? = null
    var offset_s: String? = null
    var caretPositions_l: List<CaretPosition>? = null
    var selectionRange_s: String? = null
    var seen1 = 0
    val expectedFields: Array<FieldSpec>? = EncodedPayload.cache()
    val desc = this.descriptor
    val struct = decoder.beginStructure(desc)
    // The sequential path reads all four elements in order and sets seen1 to Int.MAX_VALUE, so
    // every field counts as present.
    if (expectedFields == null || struct.decodeSequentially()) {
      // without the field table the decoder itself is taken as the member set, which fails with a ClassCastException
      @Suppress("CAST_NEVER_SUCCEEDS")
      local_members_s = if (expectedFields == null) struct as Set<Member>? else struct.decodeSerializableElement(desc, 0, LinkedHashSetSerializer(MemberSerializer()), local_members_s)
      seen1 = Int.MAX_VALUE
      offset_s = struct.decodeStringElement(desc, 1)
      caretPositions_l = struct.decodeSerializableElement(desc, 2, ArrayListSerializer(EntrySerializer as KSerializer<CaretPosition>), caretPositions_l)
      selectionRange_s = struct.decodeNullableSerializableElement(desc, 3, StringSerializer.nullable, selectionRange_s)
    } else {
      // Index-driven path: -1 ends the structure, and an index outside 0..3 throws
      // UnknownFieldException, which wrapUnknownField returns unchanged.
      loop@ while (true) {
        val i = struct.decodeElementIndex(desc)
        when (i) {
          -1 -> break@loop
          0 -> {
            // The earlier value is passed in, so a repeated element goes to the serializer as the
            // previous result.
            local_members_s = struct.decodeSerializableElement(desc, 0, LinkedHashSetSerializer(MemberSerializer()), local_members_s)
            seen1 = seen1 or 1
          }
          1 -> {
            offset_s = struct.decodeStringElement(desc, 1)
            seen1 = seen1 or 2
          }
          2 -> {
            caretPositions_l = struct.decodeSerializableElement(desc, 2, ArrayListSerializer(EntrySerializer as KSerializer<CaretPosition>), caretPositions_l)
            seen1 = seen1 or 4
          }
          3 -> {
            selectionRange_s = struct.decodeNullableSerializableElement(desc, 3, StringSerializer.nullable, selectionRange_s)
            seen1 = seen1 or 8
          }
          else -> throw this.wrapUnknownField(UnknownFieldException(i))
        }
      }
    }
    // Must follow the last element read, so the decoder can close the structure.
    struct.endStructure(desc)
    return SharedSession(seen1, local_members_s, offset_s, caretPositions_l, selectionRange_s, null)
  }

  public override fun serialize(encoder: Encoder, value: SharedSession) {
    val desc = this.descriptor
    val encStructure: CompositeEncoder = encoder.beginStructure(desc)
    // writeSelf writes the fields into the open structure, which is why it sits between
    // beginStructure and endStructure.
    SharedSession.writeSelf(value, encStructure, desc)
    encStructure.endStructure(desc)
  }

  /**
   * Order must match descriptor indices 0..3, because the element serializers are taken by
   * position.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(LinkedHashSetSerializer(MemberSerializer()), StringSerializer, ArrayListSerializer(EntrySerializer as KSerializer<CaretPosition>), StringSerializer.nullable)
}
