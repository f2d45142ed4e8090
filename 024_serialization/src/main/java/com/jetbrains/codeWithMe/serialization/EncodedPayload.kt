/*
 * Pairs a name with bytes; the companion holds one shared, mutable FieldSpec slot.
 */
package com.jetbrains.codeWithMe.serialization

class EncodedPayload internal constructor(val name: String, val bytes: ByteArray) {
  companion object {
    var cache: Array<FieldSpec?> = arrayOfNulls<FieldSpec?>(1)
  }
}
