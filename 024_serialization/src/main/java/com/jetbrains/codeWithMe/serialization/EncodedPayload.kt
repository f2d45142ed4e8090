package com.jetbrains.codeWithMe.serialization

class EncodedPayload private constructor(val name: String, val bytes: ByteArray) {
  companion object {
    var cache: Array<FieldSpec?> = arrayOfNulls<FieldSpec?>(1)
  }
}
