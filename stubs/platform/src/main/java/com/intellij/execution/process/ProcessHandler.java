// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drives a running process (or anything shown like one) and tells its listeners about output and termination. */
public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myStarted;
  private volatile boolean myTerminated;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  /**
   * Has no guard in this stub, so a second call tells the listeners again, unlike IntelliJ's
   * handler, which tells start only once.
   */
  public void startNotify() {
    myStarted = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, null));
  }

  public boolean isStartNotified() {
    return myStarted;
  }

  /**
   * This stub only calls the implementation, unlike IntelliJ's handler, which first tells its
   * listeners that the process will terminate.
   */
  public void destroyProcess() {
    destroyProcessImpl();
  }

  public void detachProcess() {
    detachProcessImpl();
  }

  public boolean isProcessTerminated() {
    return myTerminated;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (myTerminated) return;
    myTerminated = true;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, null, exitCode));
  }

  /** Adds the listener until the disposable is disposed. */
  public void addProcessListener(ProcessListener listener, com.intellij.openapi.Disposable parentDisposable) {
    addProcessListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeProcessListener(listener));
  }
}
