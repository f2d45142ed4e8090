/*
 * Adds to a cancelable CLI process an await that returns a nullable T.
 */
package com.intellij.docker.agent.cli.communicator

interface AsyncCliProcess<T> : CancelableCliProcess {
  fun await(): T?
}
