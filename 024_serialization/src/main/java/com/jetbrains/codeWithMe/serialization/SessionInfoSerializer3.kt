/*
 * Serializes and deserializes Response as a structure of four elements: a Credentials value, a
 * long and two strings, whose serial names are DES-decrypted strings. deserialize reads the
 * elements either in index order or by index, records each one read in a bit mask, and passes that
 * mask to the Response constructor; serialize hands the field writing to Response.write. The init
 * block must fill encryptedStrings before it builds descriptor, because decryptString reads that
 * array. decryptString caches each decrypted string by slot and keeps cipher objects per thread id
 * in a shared map.
 */
package com.jetbrains.codeWithMe.serialization

import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith(expression = "", imports = []))
object SessionInfoSerializer3 : GeneratedSerializer<Response> {
	/**
	 * Assigned only at the end of init, with four elements, each added with false as its optional
	 * flag.
	 */
	override val descriptor: SerialDescriptor

    /**
     * Array positions match the element indices 0 to 3 that deserialize decodes.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            CredentialsSerializer(),
            LongSerializer,
            StringSerializer,
            StringSerializer
        )
    }

    override fun deserialize(decoder: Decoder): Response {
        val composite = decoder.beginStructure(descriptor)

        // Bit i is set once element i has been read; the mask goes to the Response constructor
        // with the values.
        var seenMask0 = 0
        var localvar_credentials: Credentials? = null
        var localvar_serverVersion = 0L
        var localvar_id: String? = null
        var localvar_sessionId: String? = null

        // In sequential mode all four elements are read in index order, and the mask becomes
        // Int.MAX_VALUE, so every bit reads as seen.
        if (composite.decodeSequentially()) {
            localvar_credentials = composite.decodeSerializableElement(descriptor, 0, CredentialsSerializer(), localvar_credentials)
            localvar_serverVersion = composite.decodeLongElement(descriptor, 1)
            localvar_id = composite.decodeStringElement(descriptor, 2)
            localvar_sessionId = composite.decodeStringElement(descriptor, 3)
            seenMask0 = Int.MAX_VALUE
        } else {
            // Elements may arrive in any order until DECODE_DONE. A missing element keeps its
            // default of null or 0L and its bit stays clear: reading only indices 1 and 3 leaves a
            // mask of 0b1010, which is 10.
            loop@ while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        // The previous value is passed in as the old value; if index 0 repeats,
                        // the later decode is kept.
                        localvar_credentials = composite.decodeSerializableElement(descriptor, 0, CredentialsSerializer(), localvar_credentials)
                        seenMask0 = seenMask0 or (1 shl 0)
                    }
                    1 -> {
                        localvar_serverVersion = composite.decodeLongElement(descriptor, 1)
                        seenMask0 = seenMask0 or (1 shl 1)
                    }
                    2 -> {
                        localvar_id = composite.decodeStringElement(descriptor, 2)
                        seenMask0 = seenMask0 or (1 shl 2)
                    }
                    3 -> {
                        localvar_sessionId = composite.decodeStringElement(descriptor, 3)
                        seenMask0 = seenMask0 or (1 shl 3)
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        return Response(seenMask0, localvar_credentials, localvar_serverVersion, localvar_id, localvar_sessionId, null)
    }

    override fun serialize(encoder: Encoder, value: Response) {
		val composite = encoder.beginStructure(descriptor)
		
        // Response.write gets the same descriptor, so it writes with the element indices that
        // deserialize reads.
        Response.write(value, composite, descriptor);
		composite.endStructure(descriptor)
    }
	
    /**
     * Computed once when the object is initialised; init XORs it with a constant to get the base
     * DES key.
     */
    private val cipherSeed: Long = com.jetbrains.rdserver.actions.KeyDerivation.create(-9090331492891826692L, 6527094551257914356L, null).derive(66995145008182L)

    /**
     * Filled by init; decryptString looks up ciphertext here by slot.
     */
    private var encryptedStrings: Array<String?> = emptyArray<String?>()
    /**
     * Holds decrypted results in the same eight slots as encryptedStrings.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls<String>(8)
    /**
     * Maps a thread id to its Cipher, SecretKeyFactory and IV, in that array order.
     */
    private val threadCipherParams: HashMap<Long, Array<Any>> = HashMap<Long, Array<Any>>(13)


    // Decrypts the packed string at the derived index once and caches the result
    private fun decryptString(index: Int, key: Long): String {
        // The slot is the index XOR the low 15 bits of the key XOR a constant, and it must fall
        // within 0 to 7 for the array reads.
        val decryptedIndex = index xor (key and 32767).toInt() xor 12691
        decryptedStrings[decryptedIndex]?.let { return it }
        val cipherParams: Array<Any>
        try {
            val threadId: Long = Thread.currentThread().id
            var params = threadCipherParams[threadId]
            // The first call on a thread creates the objects, and later calls on that thread reuse
            // them.
            if (params == null) {
                params = arrayOf<Any>(
                    Cipher.getInstance("DES/CBC/PKCS5Padding"),
                    SecretKeyFactory.getInstance("DES"),
                    IvParameterSpec(ByteArray(8))
                )
                threadCipherParams[threadId] = params
            }
            cipherParams = params
        } catch (e: Exception) {
            throw RuntimeException("com/jetbrains/codeWithMe/b/aM", e)
        }
        // The key is split big-endian, so 0x0102030405060708 gives the bytes 01 through 08.
        val keyBytes = ByteArray(8)
        keyBytes[0] = (key ushr 56).toByte()
        for (i in 1..7) {
            keyBytes[i] = (key shl i * 8 ushr 56).toByte()
        }
        val keySpec = DESKeySpec(keyBytes)
        val secretKey = (cipherParams[1] as SecretKeyFactory).generateSecret(keySpec)
        (cipherParams[0] as Cipher).let {
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
            it.init(2, secretKey, cipherParams[2] as IvParameterSpec)
            // ISO_8859_1 maps each char to one byte in 0 to 255, so the stored chars become the
            // raw ciphertext bytes.
            val bytes = encryptedStrings[decryptedIndex]!!.toByteArray(Charsets.ISO_8859_1)
            // The result is stored before return, so the next call with the same slot hits the
            // cache at the top.
            decryptedStrings[decryptedIndex] = decodeUtf8(it.doFinal(bytes))
        }
        return decryptedStrings[decryptedIndex]!!
    }

    /**
     * Decodes one-, two- and three-byte sequences into UTF-16 chars; the buffer is sized to the
     * byte count because each char uses at least one byte.
     */
    private fun decodeUtf8(source: ByteArray): String {
        var pos = 0
        val chars = CharArray(source.size)
        val end = source.size

        var index = 0
        while (index < end) {
            val c = java.lang.Byte.toUnsignedInt(source[index])
            // Any byte below 192 is copied as one char, continuation-range bytes included.
            if (c < 192) {
                chars[pos++] = c.toChar()
            } else if (c < 224) {
                // Five lead bits join six continuation bits: 0xC3 0xA9 gives (3 shl 6) or 0x29,
                // which is 0xE9.
                chars[pos++] = (c and 31 shl 6 or (source[++index].toInt() and 63)).toChar()
            } else if (index < end - 2) {
                chars[pos++] = (c and 15 shl 12 or ((source[++index].toInt() and 63) shl 6) or (source[++index].toInt() and 63)).toChar()
            }
            // Steps past the last byte the branch consumed.
            ++index
        }

        return String(chars, 0, pos)
    }

    init {
        // Base key; each decryptString call below XORs it with its own constant.
        val key = +cipherSeed xor 0x712ec62b60f7L
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        val secretKeyFactory = SecretKeyFactory.getInstance("DES")
        val keyBytes = ByteArray(8)
        keyBytes[0] = (key ushr 56).toByte()
        for (i in 1..7) {
            keyBytes[i] = (key shl i * 8 ushr 56).toByte()
        }
        val secretKey = secretKeyFactory.generateSecret(DESKeySpec(keyBytes))
        val iv = IvParameterSpec(ByteArray(8))
        cipher.init(2, secretKey, iv)
        val array = arrayOfNulls<String>(8)
        var count = 0
        var blockLength: Int
        var tempString: String = ""
        var keyLen: Int = tempString.length
        blockLength = 16
        var currentIndex = -1
        var secondPart = false
        // Each encrypted block is followed by a char holding the next block's length; two packed strings are read in turn
        while (true) {
            // Starting at -1 and incrementing skips each length char: the first block takes chars
            // 0 to 15, char 16 holds the next length, and the next block starts at 17.
            currentIndex++
            val tempBlock = tempString.substring(currentIndex, currentIndex + blockLength)
            val processed = decodeUtf8(cipher.doFinal(tempBlock.toByteArray(Charsets.ISO_8859_1))).intern()
            // Results go in order into eight slots, so the two strings together can yield at most
            // eight blocks.
            array[count++] = processed
            currentIndex += blockLength
            if (currentIndex < keyLen) {
                blockLength = tempString[currentIndex].code
                continue
            }
            // Stops after the second packed string is used up.
            if (secondPart) break
            tempString = ""
            keyLen = tempString.length
            blockLength = 40
            currentIndex = -1
            secondPart = true
        }
		
		// Must be set before the decryptString calls below, which read it.
		encryptedStrings = array
		
        // The serial name and four element names come from decryptString; the added elements take
        // indices 0 to 3 in the order that deserialize uses.
        descriptor = PluginGeneratedSerialDescriptor(decryptString(20171, 0x8abdd2106fe9153L xor key), this, 4).apply {
            addElement(decryptString(31760, 0xa91b34269db238cL xor key), false)
            addElement(decryptString(28771, 0x2543fce80ff2affdL xor key), false)
            addElement(decryptString(10998, 0x35a9ed269932756bL xor key), false)
            addElement(decryptString(15084, 0x40c7f2266cd86575L xor key), false)
        }
    }
}
