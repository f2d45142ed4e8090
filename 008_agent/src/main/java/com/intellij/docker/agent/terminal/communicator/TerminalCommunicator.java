package com.intellij.docker.agent.terminal.communicator;

/**
 * The terminal side of a pipe; the pipe closes it when it closes itself.
 */
public interface TerminalCommunicator {
  /**
   * DockerTerminalPipe calls this after its streams have ended.
   */
  void close();
}
