/*
 * Serializers for this package's wire messages, plus the seen-mask factory functions and write
 * functions that struct serializers call. EmptyStructSerializer and its four subclasses write a
 * structure of no elements and reject any element index when reading. CredentialsSerializer writes
 * a login and an optional token and reads them back in whatever order the decoder gives, setting
 * one seen bit per element. Each factory function passes every required value through required,
 * which throws MissingFieldException when the value's bit is clear or the value is null; optional
 * values pass through unchanged. Each write function encodes elements in descriptor index order
 * and uses writeOptional for elements that may be left out.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

// The serializers and write functions that the struct serializers of this package call, and the seen-mask
// constructors of the first-commit data classes (written as factory functions of the same name).

/** The element serializer of a [Request]'s selections is the struct serializer of [Element]. */
typealias SelectionSerializer = SessionInfoSerializer

/** Writes a structure of no elements; reading it accepts no element index. */
open class EmptyStructSerializer<T>(serialName: String, private val create: () -> T) : KSerializer<T> {
  /**
   * Zero elements and no annotations, so the descriptor describes an empty structure under the
   * serial name each subclass gives.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(serialName, null, 0)

  override fun serialize(encoder: Encoder, value: T) {
    encoder.beginStructure(descriptor).endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): T {
    val input = decoder.beginStructure(descriptor)
    // Only one index is read. Anything other than DECODE_DONE is an element that an empty
    // structure cannot hold, so it fails with UnknownFieldException.
    val index = input.decodeElementIndex(descriptor)
    if (index != CompositeDecoder.DECODE_DONE) throw UnknownFieldException(index)
    input.endStructure(descriptor)
    // The value is created only after the structure is closed, through the constructor reference
    // each subclass passes in.
    return create()
  }
}

class MemberSerializer : EmptyStructSerializer<Member>("com.jetbrains.codeWithMe.serialization.Member", ::Member)

class MetadataSerializer : EmptyStructSerializer<Metadata>("com.jetbrains.codeWithMe.serialization.Metadata", ::Metadata)

class InfoSerializer : EmptyStructSerializer<ClientInfo>("com.jetbrains.codeWithMe.serialization.ClientInfo", ::ClientInfo)

object SerializedEntrySerializer : EmptyStructSerializer<SerializedEntry>("com.jetbrains.codeWithMe.serialization.SerializedEntry", ::SerializedEntry)

/** Writes [Credentials]: the login, then the token where there is one. */
class CredentialsSerializer : KSerializer<Credentials> {
  /**
   * Two elements: login at index 0, not optional, and token at index 1, optional. These are the
   * indices that serialize and deserialize use.
   */
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.jetbrains.codeWithMe.serialization.Credentials", null, 2).apply {
      addElement("login", false)
      addElement("token", true)
    }

  override fun serialize(encoder: Encoder, value: Credentials) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.login)
    // The token is written only when it is present or when the format asks for defaults. A null
    // token with defaults off leaves element 1 out.
    output.writeOptional(descriptor, 1, StringSerializer, value.token)
    output.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): Credentials {
    val input = decoder.beginStructure(descriptor)
    // seen collects one bit per element read: 1 for login and 2 for token. For example, input
    // holding only a login gives seen = 1, so required accepts the login and the token stays null.
    var seen = 0
    var login: String? = null
    var token: String? = null
    while (true) {
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        0 -> { login = input.decodeStringElement(descriptor, 0); seen = seen or 1 }
        // The token is decoded as nullable, so an explicit null is accepted. The current token is
        // passed in as the previous value.
        1 -> { token = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, token); seen = seen or 2 }
        else -> throw UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Only the login is checked. A token that was never read is allowed and stays null.
    return Credentials(required(seen, 1, login, "login"), token)
  }
}

/**
 * Only bit 1, the login, is required. The password is passed through and may be null.
 */
fun Element(seen: Int, login: String?, password: String?, marker: Any?): Element =
  Element(required(seen, 1, login, "login"), password)

fun Element.Companion.write(self: Element, output: CompositeEncoder, desc: SerialDescriptor) {
  output.encodeStringElement(desc, 0, self.login)
  output.writeOptional(desc, 1, String.serializer(), self.password)
}

/**
 * All three elements are optional, so the values pass through as read, nulls included.
 */
fun SessionInfo2(seen: Int, title: String?, items: List<String>?, summary: String?, marker: Any?): SessionInfo2 =
  SessionInfo2(title, items, summary)

fun SessionInfo2.Companion.writeSelf(self: SessionInfo2, output: CompositeEncoder, desc: SerialDescriptor) {
  output.writeOptional(desc, 0, StringSerializer, self.title)
  output.writeOptional(desc, 1, ArrayListSerializer(StringSerializer), self.items)
  output.writeOptional(desc, 2, StringSerializer, self.summary)
}

/**
 * Bit 1, the username, is required. The password and domain may be null.
 */
fun ConnectionParams(seen: Int, username: String?, password: String?, domain: String?, marker: Any?): ConnectionParams =
  ConnectionParams(required(seen, 1, username, "username"), password, domain)

fun ConnectionParams.Companion.writeSelf(self: ConnectionParams, output: CompositeEncoder, desc: SerialDescriptor) {
  output.encodeStringElement(desc, 0, self.username)
  output.writeOptional(desc, 1, StringSerializer, self.password)
  output.writeOptional(desc, 2, StringSerializer, self.domain)
}

/**
 * Bits 1, 2 and 4 (participants, name and entries) are required, and the description is optional.
 * For example, seen = 3 means entries was never read, so required throws MissingFieldException
 * naming entries.
 */
fun SharedSession(seen: Int, participants: Set<Member>?, name: String?, entries: List<CaretPosition>?, description: String?,
                  marker: Any?): SharedSession =
  SharedSession(required(seen, 1, participants, "participants"), required(seen, 2, name, "name"),
                required(seen, 4, entries, "entries"), description)

@Suppress("DEPRECATION")
fun SharedSession.Companion.writeSelf(self: SharedSession, output: CompositeEncoder, desc: SerialDescriptor) {
  // Participants go through a set serializer of member structures, so each member is written as an
  // empty structure.
  output.encodeSerializableElement(desc, 0, LinkedHashSetSerializer(MemberSerializer()), self.participants)
  output.encodeStringElement(desc, 1, self.name)
  output.encodeSerializableElement(desc, 2, ArrayListSerializer(EntrySerializer), self.entries)
  output.writeOptional(desc, 3, StringSerializer, self.description)
}

/**
 * Bits 1 through 32 are required, one for each element from label to roles, so seen = 63 means all
 * six were read. Entries is optional and may be null. The casts are unchecked, so element types
 * are not verified here.
 */
@Suppress("UNCHECKED_CAST")
fun ConnectionConfig(seen: Int, label: String?, address: String?, token: String?, secret: String?, region: String?,
                     roles: Set<*>?, entries: List<*>?, marker: Any?): ConnectionConfig =
  ConnectionConfig(required(seen, 1, label, "label"), required(seen, 2, address, "address"), required(seen, 4, token, "token"),
                   required(seen, 8, secret, "secret"), required(seen, 16, region, "region"),
                   required(seen, 32, roles, "roles") as Set<ParticipantRole>, entries as List<ConnectionParams>?)

@Suppress("DEPRECATION")
fun ConnectionConfig.Companion.writeSelf(self: ConnectionConfig, output: CompositeEncoder, desc: SerialDescriptor) {
  output.encodeStringElement(desc, 0, self.label)
  output.encodeStringElement(desc, 1, self.address)
  output.encodeStringElement(desc, 2, self.token)
  output.encodeStringElement(desc, 3, self.secret)
  output.encodeStringElement(desc, 4, self.region)
  output.encodeSerializableElement(desc, 5, LinkedHashSetSerializer(MemberSerializer()), self.roles)
  // Entries is the only element of this structure that may be left out.
  output.writeOptional(desc, 6, ArrayListSerializer(EntrySerializer), self.entries)
}

fun ConnectionConfig.Companion.serializer(): KSerializer<ConnectionConfig> = SessionInfoSerializer2

/** The struct serializer of [SharedSession]. */
@Suppress("DEPRECATION")
val StateSerializer.instance: KSerializer<SharedSession> get() = this
