package com.intellij.docker.agent.terminal.pipe;

/**
 * A stream of Docker output shown in the IDE: a console pipe or a terminal pipe.
 */
public interface DockerBasePipe {
  boolean isClosed();

  /**
   * DockerTerminalPipe ignores every close after the first.
   */
  void close();
}
