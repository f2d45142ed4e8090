package com.intellij.docker.agent.pipe

/**
 * A pair whose parts can be changed in place, e.g. a log line and whether it is shown.
 */
internal data class MutablePair<A, B>(var first: A, var second: B)
