// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

/** Runs a command line in the Windows Subsystem for Linux; a command line it prepared carries its mark. */
public final class WslCommandLineConfigurator {
  private static final Key<Boolean> WSL_CONFIGURED = Key.create("WSL_CONFIGURED");

  private WslCommandLineConfigurator() {
  }

  public static boolean isWslConfigured(GeneralCommandLine commandLine) {
    return Boolean.TRUE.equals(commandLine.getUserData(WSL_CONFIGURED));
  }
}
