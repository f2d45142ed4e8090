/*
 * Turns a certificate file on disk into an SslCertStore, choosing a reader for each format. PEM
 * and DER files are parsed into a fresh key store through SslCertStore's add methods, while P12
 * files are loaded directly as a PKCS12 key store. The companion picks a format from the file
 * extension and holds the shared X.509 parsing. Every reader wraps any other failure in
 * HttpRequestSslConfigurationException, carrying the context's certificate error message, then
 * logs it as a warning and rethrows it.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.diagnostic.logger
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStream
import java.nio.file.Path
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import kotlin.io.path.extension
import kotlin.io.use
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter

enum class CertificateFormat {
  PEM {
    @Throws(HttpRequestSslConfigurationException::class)
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore {
      // runCatching also catches the missing-certificate exception thrown inside the block.
      // onFailure passes that exception through unchanged instead of wrapping it a second time.
      return runCatching {
        PEMParser(FileReader(path.toFile())).use { pemParser ->
          var certificate: Certificate? = null
          var key: PrivateKey? = null

          // the last certificate and the last key found in the file win
          generateSequence { pemParser.readObject() }.forEach { obj ->
            if (obj is X509CertificateHolder) {
              certificate = readCertificate(ByteArrayInputStream(obj.encoded))
            }
            // The passphrase goes to PemHelper.readKey, and its result is converted to a JCA
            // private key. A bad passphrase or key therefore ends in the generic cannot-read
            // error.
            if (PemHelper.isKey(obj)) {
              key = JcaPEMKeyConverter().getPrivateKey(PemHelper.readKey(obj, passphrase))
            }
          }

          // hasKeyByDefault is true only when the file held at least one key.
          SslCertStore(key != null).apply {
            if (certificate == null) {
              throw HttpRequestSslConfigurationException(
                context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, RestClientBundle.message("http.request.ssl.no.cert.in.file.error")))
            }
            // The certificate must be stored before the key, because addPrivateKey builds the
            // key's chain from the certificate entry.
            addCertificate(certificate!!)
            key?.also { addPrivateKey(it, passphrase) }
          }
        }
      }
        .onFailure { ex ->
          val exception = if (ex is HttpRequestSslConfigurationException) ex
          else HttpRequestSslConfigurationException(
            context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, RestClientBundle.message("http.request.ssl.cannot.read.certificate.error", ex.localizedMessage)), ex)
          logger<SslConfiguration>().warn(exception)
          throw exception
        }
        .getOrThrow()
    }
  },
  P12 {
    @Throws(HttpRequestSslConfigurationException::class)
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore {
      return runCatching {
        KeyStore.getInstance(PKCS_12_STORE).let { keyStore ->
          FileInputStream(path.toFile()).use { inputStream ->
            keyStore.load(inputStream, (passphrase ?: "").toCharArray())
            // The loaded store is used as is, and it is marked as having a key without checking
            // whether it contains one.
            SslCertStore(keyStore, true)
          }
        }
      }
        .onFailure { ex ->
          val exception = if (ex is HttpRequestSslConfigurationException) ex
          else HttpRequestSslConfigurationException(context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, RestClientBundle.message("http.request.ssl.cannot.read.p12.key.store.error", ex.localizedMessage)), ex)
          logger<SslConfiguration>().warn(exception)
          throw exception
        }
        .getOrThrow()
    }
  },
  DER {
    @Throws(HttpRequestSslConfigurationException::class)
    override fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore {
      return runCatching {
        FileInputStream(path.toFile()).use { inputStream ->
          val certificate = readCertificate(inputStream)
          // A DER file yields exactly one certificate and never a key, so the store is marked
          // keyless.
          SslCertStore(hasKeyByDefault = false).apply {
            addCertificate(certificate)
          }
        }
      }
        .onFailure { ex ->
          val exception = if (ex is HttpRequestSslConfigurationException) ex
          else HttpRequestSslConfigurationException(
            context.getErrorMessage(SslErrorDescriptor.CERTIFICATE, RestClientBundle.message("http.request.ssl.cannot.read.certificate.error", ex.localizedMessage)), ex)
          logger<SslConfiguration>().warn(exception)
          throw exception
        }
        .getOrThrow()
    }
  };

  /**
   * @throws HttpRequestSslConfigurationException
   */
  @Throws(HttpRequestSslConfigurationException::class)
  internal abstract fun readToStore(path: Path, context: SslConfigurationContext, passphrase: String?): SslCertStore

  companion object : SslFilesFormatGuessStrategy<CertificateFormat> {
    override val guessExplanation = ".p12, .pkcs12, .pfx -> P12; .pem, .crt -> PEM; .der, .cer -> DER"

    @JvmStatic
    override fun guessFormat(path: Path): CertificateFormat? {
      // The extension is the text after the last dot and is matched case-sensitively. So
      // "client.PEM", or a name with no dot, gives null.
      return when (path.extension) {
        "pkcs12", "p12", "pfx" -> P12
        "cer", "der" -> DER
        "crt", "pem" -> PEM
        else -> null
      }
    }

    /**
     * generateCertificate reads one certificate from the stream, so extra certificates that follow
     * it are ignored.
     */
    private fun readCertificate(inputStream: InputStream): Certificate {
      return CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertificate(inputStream)
    }

    private const val CERTIFICATE_TYPE = "X.509"
    private const val PKCS_12_STORE = "PKCS12"
  }
}
