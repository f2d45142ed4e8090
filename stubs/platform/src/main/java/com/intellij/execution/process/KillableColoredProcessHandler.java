// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

/** A coloured process handler whose process can be killed; the stand-in destroys it. */
public class KillableColoredProcessHandler extends ColoredProcessHandler {
  public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /** The mediator that Windows uses for a soft kill is not needed here: the process is started as it is. */
  public KillableColoredProcessHandler(GeneralCommandLine commandLine, boolean withMediator) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }
}
