package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.execution.RestClientBundle
import org.jetbrains.annotations.Nls

/** Turns an SSL error into the message shown where the configuration came from. */
interface SslConfigurationContext {
  @Nls
  fun getErrorMessage(descriptor: SslErrorDescriptor, @Nls message: String): String

  /** Names the part of the configuration (certificate, key or SSL context) before the message. */
  object Default : SslConfigurationContext {
    /**
     * The key comes from the enum name, so KEY gives "http.request.ssl.error.key"; every constant
     * needs its own bundle entry.
     */
    override fun getErrorMessage(descriptor: SslErrorDescriptor, message: String): String =
      RestClientBundle.message("http.request.ssl.error.${descriptor.name.lowercase()}", message)
  }
}
