/*
 * Builds a javax.net.ssl SSLContext for HTTP requests from a sealed configuration that is either a
 * stored error message or a client certificate, private key, passphrase and insecure flag. Error
 * raises its message as an exception when a context is requested. Configured reads the certificate
 * into a key store, adds a separate private key only when the store lacks one, then loads the
 * store as key material into MySSLContextBuilder and builds. Other failures become
 * HttpRequestSslConfigurationException; every failure is logged as a warning and rethrown.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.annotations.Nls
import javax.net.ssl.SSLContext

internal sealed class SslConfiguration {
  @Suppress("INAPPLICABLE_JVM_NAME")
  @JvmName("toSSLContext")
  @Throws(HttpRequestSslConfigurationException::class)
  internal abstract fun toSSLContext(): SSLContext

  /**
   * The failure is deferred: the stored message is thrown only when a context is requested, not
   * when the configuration is created.
   */
  data class Error(@Nls val error: String) : SslConfiguration() {
    @Throws(HttpRequestSslConfigurationException::class)
    override fun toSSLContext(): SSLContext {
      throw HttpRequestSslConfigurationException(error)
    }
  }

  data class Configured(
    val certificate: SslCertificate?,
    val key: SslCertificatePrivateKey?,
    val insecureSslConnection: Boolean = false,
    val passphrase: String? = null,
    private val context: SslConfigurationContext = SslConfigurationContext.Default,
  ) : SslConfiguration() {
    @Throws(HttpRequestSslConfigurationException::class)
    override fun toSSLContext(): SSLContext {
      // With no certificate there is no key store, so the context gets no client key material, and
      // a key given on its own is ignored.
      val keyStore = if (certificate != null) {
        runCatching {
          val keyStore = certificate!!.readCertificateToKeyStore(context, passphrase)
          if (key != null && !keyStore.hasKeyByDefault) {
            val privateKey = key.convertToJavaPrivateKey(context, passphrase)
            // A null conversion result skips the key silently, leaving only what the certificate
            // file put in the store.
            if (privateKey != null) {
              keyStore.addPrivateKey(privateKey, passphrase)
            }
          }
          // a separate key is rejected when the certificate file already holds one
          else if (key != null && keyStore.hasKeyByDefault) {
            throw HttpRequestSslConfigurationException(context.getErrorMessage(SslErrorDescriptor.KEY, RestClientBundle.message("http.request.ssl.cert.file.already.contains.key.error")))
          }
          keyStore.keyStore
        }.onFailure { e ->
          val exception = if (e is HttpRequestSslConfigurationException) e
          else {
            val error = context.getErrorMessage(SslErrorDescriptor.KEY, RestClientBundle.message("http.request.ssl.cannot.add.key.to.key.store.error", e.localizedMessage))
            HttpRequestSslConfigurationException(error, e)
          }
          Logger.getInstance(SslConfiguration::class.java).warn(exception)
          throw exception
        }.getOrNull()
      }
      else null

      val clientSslContext = MySSLContextBuilder(insecureSslConnection).runCatching {
        if (keyStore != null && certificate != null) {
          // With no passphrase, an empty char array is used as the key password.
          loadKeyMaterial(keyStore, passphrase?.toCharArray() ?: "".toCharArray())
        }
        this
      }.getOrElse { e ->
        val exception = if (e is HttpRequestSslConfigurationException) e
        else {
          val error = context.getErrorMessage(SslErrorDescriptor.CONFIGURATION, RestClientBundle.message("http.request.ssl.cannot.add.key.store.to.ssl.context.error", e.localizedMessage))
          HttpRequestSslConfigurationException(error, e)
        }
        Logger.getInstance(SslConfiguration::class.java).warn(exception)
        throw exception
      }

      return clientSslContext.build()
    }
  }
}
