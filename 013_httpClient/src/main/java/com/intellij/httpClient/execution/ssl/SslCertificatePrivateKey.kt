package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.RestClientBundle
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import java.io.FileReader
import java.nio.file.Path
import java.security.PrivateKey

/** A private key kept in its own PEM file, beside the certificate. */
data class SslCertificatePrivateKey(val path: Path) {
  /** The first key of the file, or null when it holds none. */
  @Throws(HttpRequestSslConfigurationException::class)
  fun convertToJavaPrivateKey(context: SslConfigurationContext, passphrase: String?): PrivateKey? {
    // Every failure, from a missing file to a wrong passphrase, is rethrown as a key error with
    // its cause kept.
    return runCatching {
      // Objects before the first key are skipped; readObject gives null at the end of the file,
      // which ends the sequence.
      PEMParser(FileReader(path.toFile())).use { parser ->
        generateSequence { parser.readObject() }.firstOrNull { PemHelper.isKey(it) }
          ?.let { JcaPEMKeyConverter().getPrivateKey(PemHelper.readKey(it, passphrase)) }
      }
    }.getOrElse { e ->
      throw HttpRequestSslConfigurationException(
        context.getErrorMessage(SslErrorDescriptor.KEY, RestClientBundle.message("http.request.ssl.cannot.read.key.error", e.localizedMessage)), e)
    }
  }
}
