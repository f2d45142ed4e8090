/*
 * Builds four interned strings when the object is initialized by XOR-unmasking two packed blocks,
 * and exposes them as JVM static fields.
 */
package com.jetbrains.codeWithMe.serialization

object StringConstants {
    @JvmField
    val firstName : String
    @JvmField
    val thirdName : String
    @JvmField
    val secondName : String
    @JvmField
    val fourthName : String

    init {
        // Строки замаскированы XOR; ключ меняется между двумя блоками
        val strings = arrayOfNulls<String>(4)
        var count = 0
        var packed = ""
        var length = packed.length
        // The first entry is 12 characters long and uses key 107; each later entry takes its
        // length from the code of the character before it.
        var chunk = 12
        var pos = -1
        var key = 107
        var lastBlock = false
        while (true) {
            pos++
            val chars = packed.substring(pos, pos + chunk).toCharArray()
            var i = 0
            do {
                // Each char is XORed with key xor a mask that repeats every 7 positions. With key
                // 107 at i = 0, 107 xor 26 = 113, so that char code is XORed with 113.
                val mask = when (i % 7) {
                    0 -> 26
                    1 -> 26
                    2 -> 126
                    3 -> 113
                    4 -> 92
                    5 -> 62
                    else -> 9
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
                i++
            } while (i < chars.size)
            strings[count++] = String(chars).intern()
            pos += chunk
            if (pos < length) {
                chunk = packed[pos].code
                continue
            }
            if (lastBlock) {
                break
            }
            packed = ""
            length = packed.length
            chunk = 10
            pos = -1
            // Second block: its entries start at length 10 and are unmasked with key 94.
            key = 94
            lastBlock = true
        }
        // Slots follow unpack order, with entries 0 to 3 going to firstName, secondName, thirdName
        // and fourthName; the order of these assignments does not matter.
        thirdName = strings[2]!!
        firstName = strings[0]!!
        secondName = strings[1]!!
        fourthName = strings[3]!!
    }
}
