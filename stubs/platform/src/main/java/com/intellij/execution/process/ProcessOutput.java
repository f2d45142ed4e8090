// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

/** What a finished process printed, and its exit code. */
public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode = -1;
  private boolean myTimeout;
  private boolean myCancelled;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public String getStdout() {
    return myStdout.toString();
  }

  public String getStderr() {
    return myStderr.toString();
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public void setTimeout() {
    myTimeout = true;
  }

  /** Whether the process was killed because it ran longer than allowed. */
  public boolean isTimeout() {
    return myTimeout;
  }

  public void setCancelled() {
    myCancelled = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }
}
