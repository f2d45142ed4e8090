package com.jetbrains.php.remote.docker.compose;

/**
 * How a Docker Compose interpreter starts PHP: in a new container of the service ("docker compose
 * run"), in its running container ("exec"), or by bringing the service up ("up").
 */
public enum PhpDockerComposeStartCommand {
  /**
   * The tests show RUN when the interpreter sets no command.
   */
  RUN, EXEC, UP
}
