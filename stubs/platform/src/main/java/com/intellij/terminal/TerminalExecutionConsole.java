// Stand-in of the host's API, written from this project's callers.
package com.intellij.terminal;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

/** A console that shows a process's output in a terminal emulator; the stand-in has no emulator and shows the text as it is. */
public class TerminalExecutionConsole extends ConsoleViewImpl {
  public TerminalExecutionConsole(Project project, ProcessHandler processHandler) {
    super(project, true);
    attachToProcess(processHandler);
  }

  /** Whether the terminal can show the process: it can show any process whose output it is handed raw. */
  public static boolean isAcceptable(ProcessHandler processHandler) {
    return processHandler instanceof com.intellij.execution.process.BaseOSProcessHandler;
  }
}
