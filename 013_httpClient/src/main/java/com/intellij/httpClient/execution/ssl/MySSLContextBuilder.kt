/*
 * Builds a TLS SSLContext for the HTTP client. loadKeyMaterial, when called before build, supplies
 * client key managers from a key store. build then initializes the context with those key managers
 * and with either the default trust managers or, for an insecure builder, TrustAll.
 */
package com.intellij.httpClient.execution.ssl

import java.net.Socket
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.TrustManager
import javax.net.ssl.X509ExtendedTrustManager

/** Builds a TLS [SSLContext] from client key material; an insecure one trusts every server. */
class MySSLContextBuilder(private val insecure: Boolean) {
  /**
   * Null until loadKeyMaterial runs; null makes SSLContext.init use the installed providers'
   * default key managers.
   */
  private var keyManagers: Array<KeyManager>? = null

  fun loadKeyMaterial(keyStore: KeyStore, password: CharArray): MySSLContextBuilder {
    // The password unlocks the keys in the store; init throws when it cannot recover them.
    keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
      .apply { init(keyStore, password) }.keyManagers
    return this
  }

  fun build(): SSLContext {
    // Null trust managers select the default trust managers, which check the server's chain.
    val trustManagers: Array<TrustManager>? = if (insecure) arrayOf(TrustAll) else null
    // The third argument null picks the default source of randomness.
    return SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
  }

  // extended, so that the JDK adds no host-name check of its own
  private object TrustAll : X509ExtendedTrustManager() {
    /**
     * Returning without an exception accepts a chain; every overload here returns at once, so any
     * certificate chain passes.
     */
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) = Unit
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) = Unit
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) = Unit
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) = Unit
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) = Unit
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) = Unit
    /**
     * An empty array lists no issuers.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
  }
}
