package com.jetbrains.codeWithMe.serialization

/** Who connects: a login with either a password or a token. */
interface CredentialSource {
  val login: String
  /**
   * Both default to null, and an implementation overrides the one it connects with.
   */
  val password: String? get() = null
  val token: String? get() = null
}
