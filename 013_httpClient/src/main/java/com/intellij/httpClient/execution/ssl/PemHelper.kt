package com.intellij.httpClient.execution.ssl

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openssl.PEMEncryptedKeyPair
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo

/** Private keys among the objects read by a PEM parser: plain or encrypted, PKCS#1 or PKCS#8. */
object PemHelper {
  /** Decrypts what the JDK's own providers cannot: the PEM and PKCS#8 encryption schemes. */
  private val provider = BouncyCastleProvider()

  /**
   * True for every kind readKey accepts; other objects of a PEM file, such as certificates, give
   * false.
   */
  fun isKey(obj: Any?): Boolean =
    obj is PEMKeyPair || obj is PrivateKeyInfo || obj is PEMEncryptedKeyPair || obj is PKCS8EncryptedPrivateKeyInfo

  /** Decrypts with [passphrase] where the key is encrypted. */
  fun readKey(obj: Any, passphrase: String?): PrivateKeyInfo {
    // A null passphrase becomes an empty password, which plain keys ignore.
    val password = (passphrase ?: "").toCharArray()
    // A PKCS#1 pair gives its private half and PKCS#8 info is returned as is; encrypted forms are
    // decrypted first, and a wrong password throws from the decryptor.
    return when (obj) {
      is PEMKeyPair -> obj.privateKeyInfo
      is PrivateKeyInfo -> obj
      is PEMEncryptedKeyPair -> obj.decryptKeyPair(JcePEMDecryptorProviderBuilder().setProvider(provider).build(password)).privateKeyInfo
      is PKCS8EncryptedPrivateKeyInfo -> obj.decryptPrivateKeyInfo(JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(provider).build(password))
      else -> throw IllegalArgumentException("Not a private key: ${obj.javaClass.name}")
    }
  }
}
