package com.jetbrains.codeWithMe.serialization

// The field table that the decoders test before choosing how to read: present, elements are read by index.

/** The field table of [EncodedPayload], as the decoders of this package test it. */
@Suppress("UNCHECKED_CAST")
fun EncodedPayload.Companion.cache(): Array<FieldSpec>? = cache as Array<FieldSpec>?

fun EncodedPayload.Companion.cacheItems(): Array<FieldSpec>? = cache()

object FlowGuard {
  // Both functions return the same table as EncodedPayload.cache(), or null when none is set. The
  // cast is unchecked, so a wrong element type fails only when an element is read.
  fun markers(): Array<FieldSpec>? = EncodedPayload.cache()

  fun tokens(): Array<FieldSpec>? = EncodedPayload.cache()
}

/** Hex text of the bytes, as [HexCodec.bytesToText] writes it. */
fun HexCodec.encode(bytes: ByteArray): String = bytesToText(bytes)
