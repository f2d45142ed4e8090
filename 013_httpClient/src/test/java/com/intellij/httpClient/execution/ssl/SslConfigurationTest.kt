package com.intellij.httpClient.execution.ssl

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.security.KeyPairGenerator

class SslConfigurationTest {
  private val keys = KeyPairGenerator.getInstance("RSA").generateKeyPair()
  private val certificate = CertificateFormatTest.selfSigned(keys)

  @Test
  fun certificateWithSeparateKeyGivesContextButASecondKeyIsRejected() {
    val certOnly = SslCertificate(CertificateFormatTest.pem(certificate), CertificateFormat.PEM)
    val key = SslCertificatePrivateKey(CertificateFormatTest.pem(keys.private))
    assertEquals("TLS", SslConfiguration.Configured(certOnly, key).toSSLContext().protocol)
    assertNotNull(SslConfiguration.Configured(null, null, insecureSslConnection = true).toSSLContext())

    val certWithKey = SslCertificate(CertificateFormatTest.pem(certificate, keys.private), CertificateFormat.PEM)
    val error = assertThrows<HttpRequestSslConfigurationException> { SslConfiguration.Configured(certWithKey, key).toSSLContext() }
    assertEquals("Client certificate key: The certificate file already holds a private key", error.message)
    assertEquals("bad", assertThrows<HttpRequestSslConfigurationException> { SslConfiguration.Error("bad").toSSLContext() }.message)
  }
}
