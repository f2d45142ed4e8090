/*
 * Holds one parsed container log line and the time it was stamped with.
 */
package com.intellij.docker.agent.pipe

import java.time.ZonedDateTime

internal data class DockerLogMessage(val timestamp: ZonedDateTime, val message: String)
