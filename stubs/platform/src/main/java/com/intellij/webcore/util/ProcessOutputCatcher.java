// Stand-in of the host's API, written from this project's callers.
package com.intellij.webcore.util;

import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Collects what a process prints and its exit code; runs it to its end, or until a time-out or a cancel kills it. */
public class ProcessOutputCatcher implements ProcessListener {
  private final BaseOSProcessHandler myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();
  private final CountDownLatch myTerminated = new CountDownLatch(1);

  public ProcessOutputCatcher(BaseOSProcessHandler handler) {
    myHandler = handler;
    handler.addProcessListener(this);
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    synchronized (myOutput) {
      if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
      else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
    }
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    myOutput.setExitCode(event.getExitCode());
    myTerminated.countDown();
  }

  public void startNotify() {
    myHandler.startNotify();
  }

  /** Waits until the process ends and all its output is read. */
  public void run() {
    myHandler.waitFor();
  }

  /**
   * Starts the process and waits for its end, at most {@code timeout} milliseconds (0 or less: no limit); on a
   * time-out, or when the indicator is cancelled, the process is destroyed and the output says so.
   */
  public ProcessOutput run(ProgressIndicator indicator, long timeout) {
    startNotify();
    long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
    try {
      while (!myTerminated.await(50, TimeUnit.MILLISECONDS)) {
        if (indicator != null && indicator.isCanceled()) {
          myOutput.setCancelled();
          break;
        }
        if (System.currentTimeMillis() >= deadline) {
          myOutput.setTimeout();
          break;
        }
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    if (myTerminated.getCount() > 0) {
      myHandler.destroyProcess();
    }
    return myOutput;
  }

  public ProcessOutput getOutput() {
    return myOutput;
  }
}
