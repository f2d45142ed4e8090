/*
 * Wraps a key store together with a flag telling whether a client key comes with it. The
 * one-argument constructor creates an empty JKS store for the PEM and DER readers to fill,
 * certificate first and then the key.
 */
package com.intellij.httpClient.execution.ssl

import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate

class SslCertStore(
  val keyStore: KeyStore,
  val hasKeyByDefault: Boolean
) {

  constructor(hasKeyByDefault: Boolean) : this(createKeyStore(), hasKeyByDefault)

  fun addCertificate(certificate: Certificate) {
    keyStore.setCertificateEntry(CERTIFICATE_ALIAS, certificate)
  }

  fun addPrivateKey(privateKey: PrivateKey, passphrase: String?) {
    val privateKeyEntry = KeyStore.PrivateKeyEntry(privateKey, arrayOf(keyStore.getCertificate(CERTIFICATE_ALIAS)))
    // A null passphrase protects the key entry with an empty password.
    keyStore.setEntry(KEY_ALIAS, privateKeyEntry, KeyStore.PasswordProtection((passphrase ?: "").toCharArray()))
  }

  companion object {
    private fun createKeyStore(): KeyStore {
      return KeyStore.getInstance(JKS_STORE).apply {
        // Loading with null initializes an empty store; KeyStore rejects entry operations until it
        // has been loaded.
        load(null, null)
      }
    }

    private const val CERTIFICATE_ALIAS = "cert"
    private const val KEY_ALIAS = "key"
    private const val JKS_STORE = "JKS"
  }
}
