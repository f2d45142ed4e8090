// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** A log view of a deployment: its component, closed when the deployment's log goes away. */
public abstract class LoggingHandlerBase implements Disposable {
  private final String myPresentableName;
  private volatile boolean myClosed;

  protected LoggingHandlerBase(String presentableName) {
    myPresentableName = presentableName;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract JComponent getComponent();

  public JComponent getPreferredFocusableComponent() {
    return getComponent();
  }

  public boolean isClosed() {
    return myClosed;
  }

  public void close() {
    myClosed = true;
  }

  @Override
  public void dispose() {
  }
}
