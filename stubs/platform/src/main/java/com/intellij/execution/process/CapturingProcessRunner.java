// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Runs a process handler to its end and collects what the process printed and its exit code. */
public class CapturingProcessRunner {
  private final BaseProcessHandler<?> myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(BaseProcessHandler<?> handler) {
    myHandler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        synchronized (myOutput) {
          if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
          else if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  public ProcessOutput runProcess() {
    myHandler.startNotify();
    myHandler.waitFor();
    return myOutput;
  }
}
