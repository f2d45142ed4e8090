/*
 * Builds a readable error text from a Throwable: dockerUserFriendlyMessage prefers the body of an
 * embedded {"message":"..."} fragment, then the raw message, then an HTTP-status text for
 * DockerException, and finally the class name.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.exception.DockerException
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.util.regex.Pattern

/**
 * For `500: {"message":"no such image"}` the greedy body group yields `no such image`.
 */
private val SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN = Pattern.compile("(?s).*\\{\"message\":\"(?<body>.*)\"}.*")

fun Throwable.extractDockerErrorMessage(): String? {
  return message?.takeIf { it.isNotBlank() }?.let { errorMessage ->
    // remove nested JSON structure from the message
    val matcher = SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN.matcher(errorMessage)
    if (matcher.matches()) {
      matcher.group("body")
    }
    else {
      null
    }
  }
}

fun Throwable.dockerUserFriendlyMessage(): String {
  return (extractDockerErrorMessage()
          ?: message
          ?: if (this is DockerException) {
            DockerAgentBundle.message("UserFriendlyMessage.error.code", this.httpStatus)
          }
          else {
            null
          }) ?: this::class.java.name
}
