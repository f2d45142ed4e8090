/*
 * Unmasks two embedded blobs into five interned string constants when the object initialises, and
 * renders byte arrays as lowercase hex text. Init splits each blob into length-prefixed chunks,
 * XORs every char with the blob's mask and a seven-step cycle, and stores the results in order.
 */
package com.jetbrains.codeWithMe.serialization

object HexCodec {

    @JvmField
    val firstConstant: String
    @JvmField
    val secondConstant: String
    @JvmField
    val thirdConstant: String
    @JvmField
    val fourthConstant: String
    @JvmField
    val fifthConstant: String

    init {
        var index = 0
        val constants = arrayOfNulls<String>(5)

        // Each blob is a run of masked chunks; every chunk after the first is preceded by a char holding its length
        for ((chunks, firstLength, mask) in listOf(Triple("", 45, 11), Triple("", 22, 25))) {
            var chunkLength = firstLength
            var nextStart = -1

            do {
                nextStart++
                val chunk = chunks.substring(nextStart, nextStart + chunkLength)
                val chars = chunk.toCharArray()

                var i = 0
                do {
                    val step = when (i % 7) {
                        0 -> 27
                        1 -> 81
                        2 -> 83
                        3 -> 87
                        4 -> 45
                        5 -> 74
                        else -> 2
                    }
                    // Example: at i = 0 with mask 11 the step is 27, so the char is XORed with 16.
                    chars[i] = (chars[i].code xor (mask xor step)).toChar()
                    i++
                } while (i < chars.size)
                val decoded = String(chars).intern()
                constants[index++] = decoded

                nextStart += chunkLength

                if (nextStart >= chunks.length) break

                chunkLength = chunks[nextStart].code
            } while (true)
        }

        // Fewer than five decoded chunks would leave a null slot and fail here.
        firstConstant = constants[0]!!
        secondConstant = constants[1]!!
        thirdConstant = constants[2]!!
        fourthConstant = constants[3]!!
        fifthConstant = constants[4]!!
    }

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown as their unsigned
     * value: [0x0A, -1] gives "0aff".
     */
    private fun ByteArray.toText(): String = joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun bytesToText(bs: ByteArray): String = bs.toText()

}
