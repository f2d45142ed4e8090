package com.intellij.httpClient.execution.ssl

/** Which part of the SSL configuration an error belongs to. */
enum class SslErrorDescriptor { CERTIFICATE, KEY, CONFIGURATION }
