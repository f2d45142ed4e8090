package com.intellij.docker.agent.cli.communicator;

/**
 * A running CLI process that can be stopped.
 */
public interface CancelableCliProcess {
  void cancel();
}
