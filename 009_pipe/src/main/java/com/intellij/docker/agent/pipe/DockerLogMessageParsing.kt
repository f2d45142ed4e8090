package com.intellij.docker.agent.pipe

import java.time.ZonedDateTime
import java.time.format.DateTimeParseException

/**
 * Parses a line of `docker logs --timestamps`: an RFC 3339 timestamp, one space, the text. Null
 * when the line does not start with a timestamp.
 */
internal fun String.toDockerMessage(): DockerLogMessage? {
  // Drops the carriage return of a CRLF line.
  val line = removeSuffix("\r")
  val space = line.indexOf(' ')
  // Without a space the whole line is tried as a timestamp, and the text is empty.
  val timestamp = if (space < 0) line else line.substring(0, space)
  return try {
    DockerLogMessage(ZonedDateTime.parse(timestamp), if (space < 0) "" else line.substring(space + 1))
  }
  catch (e: DateTimeParseException) {
    null
  }
}
