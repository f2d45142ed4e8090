// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Handles a started process: once start is notified, its standard output and error are read on two
 * threads and told to the listeners as text; termination is told after all output, with the exit code.
 */
public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;
  private Thread myWaiter;

  public BaseProcessHandler(T process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset;
  }

  public T getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public Charset getCharset() {
    return myCharset;
  }

  @Override
  public synchronized void startNotify() {
    if (myWaiter != null) return;
    super.startNotify();
    Thread out = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    myWaiter = new Thread(() -> {
      try {
        int code = myProcess.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "wait for " + myCommandLine);
    myWaiter.setDaemon(true);
    myWaiter.start();
  }

  /** Waits until the process ended and its termination was told; false when interrupted. */
  public boolean waitFor() {
    Thread waiter;
    synchronized (this) {
      waiter = myWaiter;
    }
    try {
      if (waiter != null) waiter.join();
      else myProcess.waitFor();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  private Thread read(InputStream stream, com.intellij.openapi.util.Key outputType) {
    Thread thread = new Thread(() -> {
      char[] buffer = new char[8192];
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        int n;
        while ((n = reader.read(buffer)) >= 0) {
          if (n > 0) notifyTextAvailable(new String(buffer, 0, n), outputType);
        }
      }
      catch (IOException ignored) {
        // the process was destroyed
      }
    }, "output of " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
