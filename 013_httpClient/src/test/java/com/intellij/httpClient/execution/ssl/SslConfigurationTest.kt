/*
 * Checks that a configured SSL context presents the client certificate to a TLS server, in every
 * format the certificate and key can come in, and that bad input fails with a clear message. Each
 * case builds an SSLContext with toSSLContext and passes it to
 * TestCertificates.clientCertificateSeenBy, which returns the subject the server saw or the text
 * of the server's exception.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.ssl.TestCertificates.encryptedOpenSslPem
import com.intellij.httpClient.execution.ssl.TestCertificates.encryptedPkcs8
import com.intellij.httpClient.execution.ssl.TestCertificates.pem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SslConfigurationTest {
  /**
   * JUnit makes a new instance per test method, so each test gets its own key pair and self-signed
   * "client" certificate, which the server trusts.
   */
  private val keys = TestCertificates.keys()
  private val certificate = TestCertificates.certificate(keys, "client")

  private fun seenByServer(configuration: SslConfiguration): String =
    TestCertificates.clientCertificateSeenBy(configuration.toSSLContext(), certificate)

  @Test
  fun clientKeyOfEachFormatIsShownToTheServerAndEncryptedKeysAreDecrypted() {
    val pemCertificate = SslCertificate(pem(certificate), CertificateFormat.PEM)
    val plainKey = SslCertificatePrivateKey(pem(keys.private))
    // insecureSslConnection true lets the client accept the server's self-signed certificate; the
    // cases cover a plain PEM key, an encrypted PKCS#8 key, an OpenSSL-encrypted key inside the
    // certificate's own PEM file, a PKCS#12 store and a DER certificate with a separate key.
    assertEquals("CN=client", seenByServer(SslConfiguration.Configured(pemCertificate, plainKey, insecureSslConnection = true)))
    assertEquals("CN=client", seenByServer(SslConfiguration.Configured(
      pemCertificate, SslCertificatePrivateKey(pem(encryptedPkcs8(keys.private, "pass"))), true, "pass")))
    // Here the key lives in the certificate file, so no separate key is passed, only the
    // passphrase.
    assertEquals("CN=client", seenByServer(SslConfiguration.Configured(
      SslCertificate(encryptedOpenSslPem(certificate, keys.private, "pass"), CertificateFormat.PEM), null, true, "pass")))
    assertEquals("CN=client", seenByServer(SslConfiguration.Configured(
      SslCertificate(TestCertificates.p12(keys, certificate, "pass"), CertificateFormat.P12), null, true, "pass")))
    assertEquals("CN=client", seenByServer(SslConfiguration.Configured(
      SslCertificate(TestCertificates.der(certificate), CertificateFormat.DER), plainKey, true)))

    // without the insecure flag the client checks the server's certificate, which no authority signed
    assertTrue(seenByServer(SslConfiguration.Configured(pemCertificate, plainKey)).contains("SSLHandshakeException"))
  }

  @Test
  fun wrongPassphraseOrASecondKeyIsRejected() {
    val pemCertificate = SslCertificate(pem(certificate), CertificateFormat.PEM)
    val encryptedKey = SslCertificatePrivateKey(pem(encryptedPkcs8(keys.private, "pass")))
    val wrong = assertThrows<HttpRequestSslConfigurationException> {
      SslConfiguration.Configured(pemCertificate, encryptedKey, true, "wrong").toSSLContext()
    }
    assertTrue(wrong.message!!.startsWith("Client certificate key: Cannot read the private key: "), wrong.message)

    // A PEM file holding both the certificate and the key, plus a separate key file, must be
    // refused as a second key.
    val certWithKey = SslCertificate(pem(certificate, keys.private), CertificateFormat.PEM)
    val error = assertThrows<HttpRequestSslConfigurationException> {
      SslConfiguration.Configured(certWithKey, SslCertificatePrivateKey(pem(keys.private))).toSSLContext()
    }
    assertEquals("Client certificate key: The certificate file already holds a private key", error.message)
    // An Error configuration fails with its own message, unchanged.
    assertEquals("bad", assertThrows<HttpRequestSslConfigurationException> { SslConfiguration.Error("bad").toSSLContext() }.message)
  }
}
