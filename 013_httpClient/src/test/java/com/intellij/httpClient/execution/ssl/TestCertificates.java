/*
 * Builds the cryptographic fixtures of the SSL tests: fresh RSA key pairs, self-signed
 * certificates, and temporary files holding them as PEM, encrypted PKCS#8 or OpenSSL PEM, PKCS#12
 * and DER. clientCertificateSeenBy then runs a one-shot TLS handshake over loopback between a
 * client context under test and a server context from serverContext, which demands a client
 * certificate and trusts only the one given, and reports what the server saw. Files go to the
 * temporary directory and nothing here deletes them.
 */
package com.intellij.httpClient.execution.ssl;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.FileWriter;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/** Keys, certificates and their files, made for the tests; and a loopback TLS server that asks for a client certificate. */
public final class TestCertificates {
  /**
   * The encryptor builders get this provider instance directly, so it need not be registered with
   * Security.
   */
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private TestCertificates() {
  }

  public static KeyPair keys() throws Exception {
    return KeyPairGenerator.getInstance("RSA").generateKeyPair();
  }

  /** Self-signed, for the name "localhost". */
  public static X509Certificate certificate(KeyPair keys, String commonName) throws Exception {
    // The same name is both issuer and subject, and the certificate is signed with its own private
    // key: serial 1, valid from now until 86,400,000 ms later, with "localhost" as its only DNS
    // subject alternative name, marked non-critical.
    X500Name name = new X500Name("CN=" + commonName);
    return new JcaX509CertificateConverter().getCertificate(
      new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
        .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")))
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  /** A PEM file of the objects: certificates, keys, or generators of PEM objects. */
  public static Path pem(Object... objects) throws Exception {
    Path path = Files.createTempFile("client", ".pem");
    // Objects are written in argument order, so pem(certificate, key) puts the certificate first;
    // closing the writer flushes the file before the path is returned.
    try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(path.toFile()))) {
      for (Object object : objects) writer.writeObject(object);
    }
    return path;
  }

  /** The key as an encrypted PKCS#8 PEM object. */
  public static JcaPKCS8Generator encryptedPkcs8(PrivateKey key, String passphrase) throws Exception {
    // The result is a PEM object generator, not text; pem() turns it into an encrypted private key
    // block, AES-256-CBC under the passphrase.
    return new JcaPKCS8Generator(key, new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(BC)
      .setPassword(passphrase.toCharArray()).build());
  }

  /** A PEM file of the key encrypted the OpenSSL way, with the certificate. */
  public static Path encryptedOpenSslPem(X509Certificate certificate, PrivateKey key, String passphrase) throws Exception {
    Path path = pem(certificate);
    // The true flag opens the file in append mode, so the encrypted key lands after the
    // certificate that pem() already wrote.
    try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(path.toFile(), true))) {
      writer.writeObject(key, new JcePEMEncryptorBuilder("AES-256-CBC").setProvider(BC).build(passphrase.toCharArray()));
    }
    return path;
  }

  public static Path p12(KeyPair keys, X509Certificate certificate, String passphrase) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    // load(null, null) sets up an empty store, which KeyStore needs before any entry can be set.
    store.load(null, null);
    // The entry is under the alias "client", locked with the same passphrase as the store, with
    // the certificate as its one-element chain.
    store.setKeyEntry("client", keys.getPrivate(), passphrase.toCharArray(), new Certificate[]{certificate});
    Path path = Files.createTempFile("client", ".p12");
    try (OutputStream out = Files.newOutputStream(path)) {
      store.store(out, passphrase.toCharArray());
    }
    return path;
  }

  public static Path der(X509Certificate certificate) throws Exception {
    return Files.write(Files.createTempFile("client", ".der"), certificate.getEncoded());
  }

  /** A server context with a key of its own that trusts only the client certificate {@code trustedClient}. */
  public static SSLContext serverContext(X509Certificate trustedClient) throws Exception {
    KeyPair keys = keys();
    KeyStore identity = KeyStore.getInstance("PKCS12");
    identity.load(null, null);
    // The entry password and the one given to the key manager factory are both empty; they must
    // match for init to recover the key.
    identity.setKeyEntry("server", keys.getPrivate(), new char[0], new Certificate[]{certificate(keys, "server")});
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(identity, new char[0]);
    KeyStore trusted = KeyStore.getInstance("PKCS12");
    trusted.load(null, null);
    // The trust store holds only trustedClient, so a client showing any other certificate fails
    // the handshake on the server's side.
    trusted.setCertificateEntry("client", trustedClient);
    TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagers.init(trusted);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    return context;
  }

  /** The subject of the certificate that a client with {@code client} shows to a loopback TLS server that asks for one. */
  public static String clientCertificateSeenBy(SSLContext client, X509Certificate trustedClient) throws Exception {
    // Port 0 lets the system pick a free port, a backlog of 1 covers the one connection, and
    // binding to loopback keeps the server off other interfaces.
    try (SSLServerSocket server = (SSLServerSocket)serverContext(trustedClient).getServerSocketFactory()
      .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // Without this the handshake would pass with no client certificate; needing one makes its
      // absence an error that the server reports.
      server.setNeedClientAuth(true);
      // accept blocks until the client below connects, so it runs on another thread; any failure,
      // a handshake error among them, comes back as its toString, e.g. text containing
      // "SSLHandshakeException".
      CompletableFuture<String> seen = CompletableFuture.supplyAsync(() -> {
        try (SSLSocket socket = (SSLSocket)server.accept()) {
          socket.startHandshake();
          return ((X509Certificate)socket.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
        }
        catch (Exception e) {
          return e.toString();
        }
      });
      try (SSLSocket socket = (SSLSocket)client.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
        socket.startHandshake();
        // Reading one byte keeps the client connected until the server answers or closes, so the
        // client does not close before the server has checked the certificate.
        socket.getInputStream().read();
      }
      catch (Exception ignored) {
        // the server's answer tells what went wrong
      }
      // Waits at most ten seconds for the server's result; on timeout a TimeoutException leaves
      // this method instead of a text.
      return seen.get(10, TimeUnit.SECONDS);
    }
  }
}
