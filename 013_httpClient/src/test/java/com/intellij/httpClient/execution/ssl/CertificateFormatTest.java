package com.intellij.httpClient.execution.ssl;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class CertificateFormatTest {
  private static final SslConfigurationContext CONTEXT = SslConfigurationContext.Default.INSTANCE;

  static X509Certificate selfSigned(KeyPair keys) throws Exception {
    X500Name name = new X500Name("CN=client");
    return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
      name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
      .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  static Path pem(Object... objects) throws Exception {
    Path path = Files.createTempFile("client", ".pem");
    try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(path.toFile()))) {
      for (Object object : objects) writer.writeObject(object);
    }
    return path;
  }

  @Test
  void pemWithCertificateAndKeyGivesStoreHoldingBoth() throws Exception {
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    X509Certificate certificate = selfSigned(keys);

    SslCertStore store = new SslCertificate(pem(certificate, keys.getPrivate()), CertificateFormat.PEM).readCertificateToKeyStore(CONTEXT, null);
    assertTrue(store.getHasKeyByDefault());
    assertEquals(certificate, store.getKeyStore().getCertificate("cert"));
    assertEquals(keys.getPrivate(), store.getKeyStore().getKey("key", new char[0]));

    SslCertStore certOnly = new SslCertificate(pem(certificate), CertificateFormat.PEM).readCertificateToKeyStore(CONTEXT, null);
    assertFalse(certOnly.getHasKeyByDefault());
    assertFalse(certOnly.getKeyStore().isKeyEntry("key"));
  }

  @Test
  void pemWithoutCertificateOrUnreadableFileFails() throws Exception {
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    HttpRequestSslConfigurationException noCert = assertThrows(HttpRequestSslConfigurationException.class, () ->
      new SslCertificate(pem(keys.getPrivate()), CertificateFormat.PEM).readCertificateToKeyStore(CONTEXT, null));
    assertEquals("Client certificate: The file holds no certificate", noCert.getMessage());

    Path garbage = Files.writeString(Files.createTempFile("client", ".der"), "not a certificate");
    HttpRequestSslConfigurationException der = assertThrows(HttpRequestSslConfigurationException.class, () ->
      new SslCertificate(garbage, CertificateFormat.DER).readCertificateToKeyStore(CONTEXT, null));
    assertTrue(der.getMessage().startsWith("Client certificate: Cannot read the certificate: "), der.getMessage());
  }

  @Test
  void formatIsGuessedFromTheExactExtension() {
    assertEquals(CertificateFormat.P12, CertificateFormat.guessFormat(Path.of("a.pfx")));
    assertEquals(CertificateFormat.P12, CertificateFormat.guessFormat(Path.of("a.pkcs12")));
    assertEquals(CertificateFormat.PEM, CertificateFormat.guessFormat(Path.of("a.crt")));
    assertEquals(CertificateFormat.DER, CertificateFormat.guessFormat(Path.of("a.cer")));
    assertNull(CertificateFormat.guessFormat(Path.of("CERT.PEM")));
    assertNull(CertificateFormat.guessFormat(Path.of("cert")));
  }
}
