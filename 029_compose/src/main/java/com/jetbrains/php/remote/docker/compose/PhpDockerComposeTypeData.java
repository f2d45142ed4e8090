package com.jetbrains.php.remote.docker.compose;

import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;

import org.jetbrains.annotations.NotNull;

/**
 * What a Docker Compose interpreter keeps beside its connection: the way it starts PHP.
 */
public class PhpDockerComposeTypeData implements PhpRemoteSdkTypeData {
  /**
   * The command is fixed once made. Another command needs new type data on the interpreter, as the
   * tests set.
   */
  private final PhpDockerComposeStartCommand myCommand;

  public PhpDockerComposeTypeData(@NotNull PhpDockerComposeStartCommand command) {
    myCommand = command;
  }

  public @NotNull PhpDockerComposeStartCommand getCommand() {
    return myCommand;
  }
}
