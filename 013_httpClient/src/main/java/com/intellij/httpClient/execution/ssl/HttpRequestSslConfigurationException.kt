package com.intellij.httpClient.execution.ssl

import org.jetbrains.annotations.Nls

/** A client certificate, key or SSL context that cannot be set up; the message is shown to the user. */
class HttpRequestSslConfigurationException(@Nls message: String, cause: Throwable? = null) : Exception(message, cause)
