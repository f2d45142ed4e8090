// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.ide.IdeBundle;

/** Tells the listeners of a process handler, as system output, the exit code of its process once it ends. */
public final class ProcessTerminatedListener implements ProcessListener {
  private ProcessTerminatedListener() {
  }

  public static void attach(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessTerminatedListener());
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    ProcessHandler handler = event.getProcessHandler();
    handler.removeProcessListener(this);
    handler.notifyTextAvailable("\n" + IdeBundle.message("finished.with.exit.code.text.message", event.getExitCode()) + "\n",
                                ProcessOutputTypes.SYSTEM);
  }
}
