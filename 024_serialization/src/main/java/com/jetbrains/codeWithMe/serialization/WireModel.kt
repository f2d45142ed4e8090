package com.jetbrains.codeWithMe.serialization

import java.net.URI
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.StringSerializer

// Messages of a shared session. Each has the seen-mask constructor its struct serializer calls after decoding
// (a required element that was not seen is missing) and the companion function that writes its elements.

/** The credentials of the wire messages are those of [Credentials2], written by [CredentialsSerializer]. */
typealias Credentials = Credentials2

/** The entries of a [SharedSession], written by [EntrySerializer]. */
typealias CaretPosition = ConnectionParams

/** The roles of a [ConnectionConfig], written by [MemberSerializer]. */
typealias ParticipantRole = Member

/**
 * bit is the seen flag of one element: 1, 2, 4 and 8 for elements 0 to 3. A primitive such as Long
 * arrives boxed and never null, so only its bit decides.
 */
internal fun <T : Any> required(seen: Int, bit: Int, value: T?, name: String): T =
  if (seen and bit != 0 && value != null) value else throw MissingFieldException(name)

/** Writes an element that has a default only when the format asks for defaults or it differs from the default. */
internal fun <T : Any> CompositeEncoder.writeOptional(desc: SerialDescriptor, index: Int, serializer: kotlinx.serialization.KSerializer<T>, value: T?) {
  // Every default here is null. So a non-null value is always written, and a null only when the
  // format encodes defaults.
  if (shouldEncodeElementDefault(desc, index) || value != null) encodeNullableSerializableElement(desc, index, serializer, value)
}

data class Envelope(val credentials: Credentials, val payload: String) {
  /**
   * Seen bits 1 and 2 stand for credentials and payload, and both are required.
   */
  constructor(seen: Int, credentials: Credentials?, payload: String?, marker: Any?) :
    this(required(seen, 1, credentials, "credentials"), required(seen, 2, payload, "payload"))

  companion object {
    // Elements are written in index order, credentials at 0 and payload at 1. Changing an index
    // changes the wire layout.
    fun writeSelf(self: Envelope, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeSerializableElement(desc, 0, CredentialsSerializer(), self.credentials)
      output.encodeStringElement(desc, 1, self.payload)
    }
  }
}

data class Request(val selections: List<Element>) {
  constructor(seen: Int, selections: List<Element>?, marker: Any?) : this(required(seen, 1, selections, "selections"))

  companion object {
    fun write(self: Request, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeSerializableElement(desc, 0, ListSerializer(SelectionSerializer), self.selections)
    }
  }
}

data class Response(val credentials: Credentials, val serverVersion: Long, val id: String, val sessionId: String) {
  /**
   * Seen 11 (1+2+8) lacks bit 4, so decoding throws MissingFieldException for id even when
   * sessionId is present.
   */
  constructor(seen: Int, credentials: Credentials?, serverVersion: Long, id: String?, sessionId: String?, marker: Any?) :
    this(required(seen, 1, credentials, "credentials"), required(seen, 2, serverVersion, "serverVersion"),
         required(seen, 4, id, "id"), required(seen, 8, sessionId, "sessionId"))

  companion object {
    fun write(self: Response, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeSerializableElement(desc, 0, CredentialsSerializer(), self.credentials)
      output.encodeLongElement(desc, 1, self.serverVersion)
      output.encodeStringElement(desc, 2, self.id)
      output.encodeStringElement(desc, 3, self.sessionId)
    }
  }
}

data class ConnectionInfo(val uri: URI, val targetUri: URI, val attributes: Map<String, String>) {
  constructor(seen: Int, uri: URI?, targetUri: URI?, attributes: Map<String, String>?, marker: Any?) :
    this(required(seen, 1, uri, "uri"), required(seen, 2, targetUri, "targetUri"), required(seen, 4, attributes, "attributes"))

  companion object {
    fun write(self: ConnectionInfo, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeSerializableElement(desc, 0, UriSerializer, self.uri)
      output.encodeSerializableElement(desc, 1, UriSerializer, self.targetUri)
      output.encodeSerializableElement(desc, 2, MapSerializer(String.serializer(), String.serializer()), self.attributes)
    }
  }
}

data class Message(val uri: URI, val map: Map<String, String>) {
  constructor(seen: Int, uri: URI?, map: Map<String, String>?, marker: Any?) :
    this(required(seen, 1, uri, "uri"), required(seen, 2, map, "map"))

  companion object {
    fun write(self: Message, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeSerializableElement(desc, 0, UriSerializer, self.uri)
      // LinkedHashMapSerializer keeps the insertion order of the entries.
      output.encodeSerializableElement(desc, 1, LinkedHashMapSerializer(StringSerializer, StringSerializer), self.map)
    }
  }
}

data class IntPayload(val value: Int) {
  /**
   * The value is a plain Int and is never null, so bit 1 alone decides whether it counts as
   * present.
   */
  constructor(seen: Int, value: Int, marker: Any?) : this(required(seen, 1, value, "value"))

  companion object {
    fun `write$Self`(self: IntPayload, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeIntElement(desc, 0, self.value)
    }
  }
}

data class StringPair(val first: String, val second: String) {
  constructor(seen: Int, first: String?, second: String?, marker: Any?) :
    this(required(seen, 1, first, "first"), required(seen, 2, second, "second"))

  companion object {
    fun `write$Self`(self: StringPair, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeStringElement(desc, 0, self.first)
      output.encodeStringElement(desc, 1, self.second)
    }
  }
}

data class Payload(val name: String, val metadata: Metadata) {
  constructor(seen: Int, name: String?, metadata: Metadata?, marker: Any?) :
    this(required(seen, 1, name, "name"), required(seen, 2, metadata, "metadata"))

  companion object {
    fun `write$Self`(self: Payload, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeStringElement(desc, 0, self.name)
      output.encodeSerializableElement(desc, 1, MetadataSerializer(), self.metadata)
    }
  }
}

data class SessionPayload(val id: String, val clientInfo: ClientInfo, val version: String? = null,
                          val tags: List<String>? = null, val description: String? = null) {
  constructor(seen: Int, id: String?, clientInfo: ClientInfo?, version: String?, tags: List<String>?, description: String?, marker: Any?) :
    this(required(seen, 1, id, "id"), required(seen, 2, clientInfo, "clientInfo"), version, tags, description)

  companion object {
    fun writeSelf(self: SessionPayload, output: CompositeEncoder, desc: SerialDescriptor) {
      output.encodeStringElement(desc, 0, self.id)
      output.encodeSerializableElement(desc, 1, InfoSerializer(), self.clientInfo)
      // Elements 2 to 4 are skipped when null, unless the format encodes defaults.
      output.writeOptional(desc, 2, StringSerializer, self.version)
      output.writeOptional(desc, 3, ArrayListSerializer(StringSerializer), self.tags)
      output.writeOptional(desc, 4, StringSerializer, self.description)
    }
  }
}

/** A session member, written as a structure of no elements by [MemberSerializer]. */
class Member

/** Payload metadata, written as a structure of no elements by [MetadataSerializer]. */
class Metadata

/** Client details of a [SessionPayload], written as a structure of no elements by [InfoSerializer]. */
class ClientInfo

/** An entry handed out by [SerializerProvider], written by [SerializedEntrySerializer]. */
class SerializedEntry

/** An element of the field table kept in [EncodedPayload.cache]. */
class FieldSpec
