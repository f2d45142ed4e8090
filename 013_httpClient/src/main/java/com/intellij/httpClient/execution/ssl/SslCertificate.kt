/*
 * A client certificate file paired with its format. Reading it into a key store is left to the
 * format, which receives the context that words errors and the passphrase.
 */
package com.intellij.httpClient.execution.ssl

import java.nio.file.Path

/** A client certificate file and its format. */
data class SslCertificate(val path: Path, val format: CertificateFormat) {
  @Throws(HttpRequestSslConfigurationException::class)
  fun readCertificateToKeyStore(context: SslConfigurationContext, passphrase: String?): SslCertStore =
    format.readToStore(path, context, passphrase)
}
