/*
 * Tests reading client certificates and guessing their format from a file name. A PEM file holding
 * only a private key, and a DER file of plain text, must both fail with messages prefixed "Client
 * certificate: ". The guess maps exact lower-case extensions and gives null otherwise.
 */
package com.intellij.httpClient.execution.ssl;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class CertificateFormatTest {
  private static final SslConfigurationContext CONTEXT = SslConfigurationContext.Default.INSTANCE;

  @Test
  void pemWithoutCertificateOrUnreadableFileFails() throws Exception {
    KeyPair keys = TestCertificates.keys();
    // The PEM file holds just the private key, so reading finds no certificate.
    HttpRequestSslConfigurationException noCert = assertThrows(HttpRequestSslConfigurationException.class, () ->
      new SslCertificate(TestCertificates.pem(keys.getPrivate()), CertificateFormat.PEM).readCertificateToKeyStore(CONTEXT, null));
    assertEquals("Client certificate: The file holds no certificate", noCert.getMessage());

    Path garbage = Files.writeString(Files.createTempFile("client", ".der"), "not a certificate");
    HttpRequestSslConfigurationException der = assertThrows(HttpRequestSslConfigurationException.class, () ->
      new SslCertificate(garbage, CertificateFormat.DER).readCertificateToKeyStore(CONTEXT, null));
    // Only the prefix is fixed by the test; the rest of the message is left open.
    assertTrue(der.getMessage().startsWith("Client certificate: Cannot read the certificate: "), der.getMessage());
  }

  @Test
  void formatIsGuessedFromTheExactExtension() {
    assertEquals(CertificateFormat.P12, CertificateFormat.guessFormat(Path.of("a.pfx")));
    assertEquals(CertificateFormat.P12, CertificateFormat.guessFormat(Path.of("a.pkcs12")));
    assertEquals(CertificateFormat.PEM, CertificateFormat.guessFormat(Path.of("a.crt")));
    assertEquals(CertificateFormat.DER, CertificateFormat.guessFormat(Path.of("a.cer")));
    // Upper case is not matched, so the guess is case-sensitive; a name with no extension also
    // gives null.
    assertNull(CertificateFormat.guessFormat(Path.of("CERT.PEM")));
    assertNull(CertificateFormat.guessFormat(Path.of("cert")));
  }
}
